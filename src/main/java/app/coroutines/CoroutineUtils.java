/*
 * Starts coroutines and resumes continuations through the kotlinx dispatcher with Unit, and sends
 * any failure raised while doing so to a completion continuation. resumeWithException both
 * delivers the failure and rethrows it unchecked through the generic rethrow helper.
 * startWithReceiver builds an unintercepted coroutine from a two-argument block and its receiver,
 * intercepts it, then resumes it cancellably with an optional cancellation handler. The $default
 * variant applies default-argument masking.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class CoroutineUtils {
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so any Throwable leaves without a
        // throws clause; the RuntimeException return type lets callers write throw rethrow(...) so
        // the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * This method never returns normally. It hands exception to continuation, then throws the same
     * exception to its own caller.
     */
    public static final void resumeWithException(Continuation continuation, Throwable exception) {
        try {
            continuation.resumeWith(ResultKt.createFailure(exception));
            // If resumeWith itself throws, that throwable is the one caught and rethrown instead
            // of the original exception.
            throw exception;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final void resumeWithUnit(Continuation continuation, Continuation completion) {
        try {
            // Interception wraps the continuation with the context's dispatcher, so the resume
            // below runs on that dispatcher.
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable failure) {
            resumeWithException(completion, failure);
        }

    }

    public static final void startWithReceiver(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable failure) {
            resumeWithException(completion, failure);
        }
    }

    public static void startWithReceiver$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Bit 4 of the mask marks onCancellation as omitted, so null is passed; with mask 0 the
        // given handler is used.
        startWithReceiver(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }
}
