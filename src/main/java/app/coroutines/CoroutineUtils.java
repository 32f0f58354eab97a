package app.coroutines;

import F0.E_2;
import F0.p_2;
import F0.q_2;

import I0.d_2;

import J0.b_2;

import Q0.k_2;
import Q0.o_2;

import kotlinx.coroutines.internal.f_2;

/**
 * The generic cast is erased at run time, so any Throwable, checked or not, leaves rethrow
 * unchanged and needs no throws clause at the call site.
 */
public abstract class CoroutineUtils {
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * This method never returns normally. It hands exception to the receiver, then throws the same
     * exception to its own caller.
     */
    public static final void resumeWithException(d_2 $this$resumeWithException, Throwable exception) {
        try {
            p_2.a_2 companion = p_2.b;
            $this$resumeWithException.resumeWith(p_2.b(q_2.a(exception)));
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Any failure while dispatching is passed to completion. resumeWithException then throws it
     * again, so the caller still sees it.
     */
    public static final void resumeWithUnit(d_2 $this$resumeWithUnit, d_2 completion) {
        try {
            d_2 intercepted = b_2.b($this$resumeWithUnit);
            p_2.a_2 companion = p_2.b;
            f_2.c(intercepted, p_2.b(E_2.a), null, 2, null);
        } catch (Throwable failure) {
            resumeWithException(completion, failure);
        }

    }

    public static final void startWithReceiver(o_2 block, Object receiver, d_2 completion, k_2 onCancellation) {
        try {
            d_2 intercepted = b_2.b(b_2.a(block, receiver, completion));
            p_2.a_2 companion = p_2.b;
            f_2.b(intercepted, p_2.b(E_2.a), onCancellation);
        } catch (Throwable failure) {
            resumeWithException(completion, failure);
        }
    }

    /**
     * Bit value 4 in mask marks onCancellation as omitted, and null is passed for it then.
     */
    public static void startWithReceiver$default(o_2 block, Object receiver, d_2 completion, k_2 onCancellation, int mask, Object marker) {
        startWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }
}
