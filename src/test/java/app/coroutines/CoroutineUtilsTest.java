/*
 * Checks CoroutineUtils against a Completion continuation that stores whatever resumeWith
 * receives. A block started with a receiver must hand its return value to the completion.
 * resumeWithException must pass the failure to the continuation and also throw it to the caller. A
 * last check makes sure the AndroidExtensions array stub throws.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.extensions.AndroidExtensions;

import kotlin.NotImplementedError;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class CoroutineUtilsTest {

    /** Keeps what it is resumed with. */
    static class Completion implements Continuation<Object> {
        /**
         * Raw resumeWith argument: the plain value on success, or a Result failure wrapper that
         * ResultKt.throwOnFailure unwraps and throws.
         */
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void startWithReceiverRunsTheBlockAndHandsItsResultOn() {
        Completion completion = new Completion();
        // The lambda returns without suspending, so its value, the receiver plus " done", is what
        // must arrive in completion.
        CoroutineUtils.startWithReceiver$default((receiver, continuation) -> receiver + " done", "block",
                completion, null, 4, null);
        assertEquals("block done", completion.result);
    }

    @Test
    public void resumeWithExceptionHandsTheFailureOnAndThrowsIt() {
        Completion completion = new Completion();
        IllegalStateException failure = new IllegalStateException("stop");
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> CoroutineUtils.resumeWithException(completion, failure)));
        // The same exception instance is expected a second time, now taken out of the failure the
        // continuation received.
        assertSame(failure, assertThrows(IllegalStateException.class,
                () -> ResultKt.throwOnFailure(completion.result)));
    }

    @Test
    public void generatedArrayStubThrows() {
        assertThrows(NotImplementedError.class,
                () -> AndroidExtensions.GeneratedStub.generatedArray(null, 1));
    }
}
