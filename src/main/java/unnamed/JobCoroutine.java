package unnamed;

public abstract class JobCoroutine extends JobStateBase implements JobHandle, ResumeTarget, ScopeOwner {
    public final ContextMap context;

    public JobCoroutine(ContextMap parentContext, boolean initParentJob, boolean active) {
        super(active);
        // Only when initParentJob is true does the job found in parentContext become this job's
        // parent.
        if (initParentJob) {
            this.attachParent((JobHandle) parentContext.get(JobHandle.KEY));
        }

        // The stored context includes this job, so work started in it sees this job under
        // JobHandle.KEY.
        this.context = parentContext.plus(this);
    }

    public void onCancelled(Throwable cause, boolean handled) {
    }

    /**
     * Default completion passes the value on to afterResume.
     */
    public void onCompleted(Object value) {
        this.afterResume(value);
    }

    public void onResult(Object result) {
    }

    public final void selectInvoke(StartStrategy start, Object param, ComposableSlot block) {
        start.start(block, param, this);
    }

    @Override
    public String cancellationMessage() {
        String classSimpleName = ObjectDescriber.simpleName(this);
        return classSimpleName + " was cancelled";
    }

    @Override
    public final void handleCompletionException(Throwable exception) {
        kotlinx.coroutines.a.a(context, exception);
    }

    @Override
    public String nameString() {
        // With a context name such as "io", the result is "\"io\":" followed by the base string.
        // Without a name, only the base string is returned.
        String cname = ContextNames.nameOf(this.context);
        return cname == null ? super.nameString() :

                "\"" + cname + "\":" + super.nameString();
    }

    public final ContextMap getContext() {
        return this.context;
    }

    public ContextMap getCoroutineContext() {
        return this.getContext();
    }

    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void onCompletionInternal(Object state) {
        // Failure states go to onCancelled with their cause and handled flag. Every other state
        // goes to onResult.
        if (state instanceof Failure) {
            Failure exception = (Failure)state;
            this.onCancelled(exception.cause, exception.isHandled());
        } else {
            this.onResult(state);
        }

    }

    public final void resumeWith(Object result) {
        Object obj = ResultStates.toState(result);
        // The result becomes a completion state. onCompleted runs unless makeCompletingOnce
        // returns SKIP_RESUME.
        Object state = this.makeCompletingOnce(obj);
        if (state == ContinuationUtils.SKIP_RESUME) {
            return;
        } else {
            this.onCompleted(state);
        }
    }
}
