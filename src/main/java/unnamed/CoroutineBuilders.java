/*
 * Builds a coroutine from a suspending function with receiver obj, reporting to the given
 * continuation, and passes it through interception. createCoroutine returns it unstarted;
 * startCoroutine runs it at once.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineBuilders {
    public static final Continuation createCoroutine(Function2 pageChangeListener, Object obj, Continuation continuation) {
        pageChangeListener.getClass();
        continuation.getClass();
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(pageChangeListener, obj, continuation));
        // SafeContinuation starts in the suspended state, so the body runs only when the caller
        // resumes the returned continuation.
        return new SafeContinuation(intercepted, IntrinsicsKt.getCOROUTINE_SUSPENDED());
    }

    public static final void startCoroutine(Function2 pageChangeListener, Object obj, Continuation continuation) {
        pageChangeListener.getClass();
        continuation.getClass();
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(pageChangeListener, obj, continuation));
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
