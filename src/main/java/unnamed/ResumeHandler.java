package unnamed;

import kotlin.ResultKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobNode;
import kotlinx.coroutines.JobSupportKt;

public final class ResumeHandler extends JobNode {
    public final CancellableContinuationImpl continuation;
    public ResumeHandler(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }
    @Override
    public boolean getOnCancelling() {
        return false;
    }
    @Override
    public void invoke(Throwable cause) {
        // The cause argument is not used. The job's own state decides how to resume: a failure
        // resumes with its exception, and anything else resumes with the unboxed state value.
        Object state = getJob().getState$kotlinx_coroutines_core();
        if (state instanceof CompletedExceptionally) {
            continuation.resumeWith(ResultKt.createFailure(((CompletedExceptionally)state).cause));
            return;
        }
        continuation.resumeWith(JobSupportKt.unboxState(state));
    }
}
