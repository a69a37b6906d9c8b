package unnamed;

public abstract class CoroutineBuilders {
    /**
     * This builds the coroutine on its interceptor without starting it. The returned continuation
     * runs the body when first resumed.
     */
    public static final Continuation createCoroutine(PageChangeListener pageChangeListener, Object obj, Continuation continuation) {
        pageChangeListener.getClass();
        continuation.getClass();
        Continuation intercepted = CoroutineIntrinsics.intercept(CoroutineIntrinsics.createUnintercepted(pageChangeListener, obj, continuation));
        return new SafeContinuation(intercepted, CoroutineUtils.undecidedMarker());
    }

    public static final void startCoroutine(PageChangeListener pageChangeListener, Object obj, Continuation continuation) {
        pageChangeListener.getClass();
        continuation.getClass();
        Continuation intercepted = CoroutineIntrinsics.intercept(CoroutineIntrinsics.createUnintercepted(pageChangeListener, obj, continuation));
        // Resuming with Unit starts the body at once, with no SafeContinuation wrapper.
        intercepted.resumeWith(Result.ofValue(Unit.INSTANCE));
    }
}
