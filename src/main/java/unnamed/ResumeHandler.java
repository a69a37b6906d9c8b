package unnamed;

public final class ResumeHandler extends CompletionHandler {
    public final ResumableContinuation continuation;
    public ResumeHandler(ResumableContinuation continuation) {
        this.continuation = continuation;
    }
    @Override
    public boolean isCancellable() {
        return false;
    }
    @Override
    public void invoke(Throwable cause) {
        // The cause argument is not used. The job's own state decides how to resume: a Failure
        // resumes with its exception, and anything else resumes with the unboxed state value.
        Object state = getJob().getState();
        if (state instanceof Failure) {
            Result.ResultCompanion companion = Result.companion;
            continuation.resumeWith(Result.create(ResultUtils.createFailure(((Failure)state).exception)));
            return;
        }
        Result.ResultCompanion companion = Result.companion;
        continuation.resumeWith(Result.create(ContinuationUtils.unboxState(state)));
    }
}
