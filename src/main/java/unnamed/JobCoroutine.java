/*
 * Base for a coroutine that is its own Job, Continuation and scope, built on JobSupport. The
 * constructor may attach it to the parent's Job and stores a context that contains the coroutine
 * itself. resumeWith turns a result into a completion state and, unless children are still
 * running, calls onCompleted. onCompletionInternal receives the final state and routes it to
 * onCancelled or onResult. Subclasses override these hooks; onCancelled and onResult do nothing by
 * default.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.JobSupportKt;

public abstract class JobCoroutine extends JobSupport implements Job, Continuation, CoroutineScope {
    public final CoroutineContext context;

    /**
     * With active false the job starts in the new, not yet active state. With initParentJob false
     * it is not registered as a child of the parent's Job. A context without a Job passes null to
     * initParentJob.
     */
    public JobCoroutine(CoroutineContext parentContext, boolean initParentJob, boolean active) {
        super(active);
        if (initParentJob) {
            this.initParentJob((Job) parentContext.get(Job.Key));
        }

        // The stored context includes this job, so work started in it sees this job under
        // Job.Key.
        this.context = parentContext.plus(this);
    }

    /**
     * Empty hook. It is called from onCompletionInternal for an exceptional final state, with its
     * cause and handled flag.
     */
    public void onCancelled(Throwable cause, boolean handled) {
    }

    /**
     * Default completion passes the value on to afterCompletion.
     */
    public void onCompleted(Object value) {
        this.afterCompletion(value);
    }

    /**
     * Empty hook. It is called from onCompletionInternal with any normal final state, which may be
     * null.
     */
    public void onResult(Object result) {
    }

    /**
     * Starts block with param as its receiver and this coroutine as its completion. The start mode
     * decides between immediate, lazy and dispatched launch.
     */
    public final void selectInvoke(CoroutineStart start, Object param, Function2 block) {
        start.invoke(block, param, this);
    }

    @Override
    public String cancellationExceptionMessage() {
        // Example: a subclass named Loader yields "Loader was cancelled".
        String classSimpleName = DebugStringsKt.getClassSimpleName(this);
        return classSimpleName + " was cancelled";
    }

    @Override
    public final void handleOnCompletionException$kotlinx_coroutines_core(Throwable exception) {
        // Exceptions thrown by completion handlers go to the CoroutineExceptionHandler in this
        // context. Without one, they go to the default coroutine exception handling.
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }

    @Override
    public String nameString$kotlinx_coroutines_core() {
        String cname = CoroutineContextKt.getCoroutineName(this.context);
        // Example: with CoroutineName "net" in the context, the result is "net" in double quotes,
        // then a colon, then the default name string.
        return cname == null ? super.nameString$kotlinx_coroutines_core() :

                "\"" + cname + "\":" + super.nameString$kotlinx_coroutines_core();
    }

    public final CoroutineContext getContext() {
        return this.context;
    }

    public CoroutineContext getCoroutineContext() {
        return this.getContext();
    }

    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void onCompletionInternal(Object state) {
        // Failed states go to onCancelled with their cause and handled flag. Every other state
        // goes to onResult.
        if (state instanceof CompletedExceptionally) {
            CompletedExceptionally exception = (CompletedExceptionally)state;
            this.onCancelled(exception.cause, exception.getHandled());
        } else {
            this.onResult(state);
        }

    }

    public final void resumeWith(Object result) {
        // toState wraps a failed Result in CompletedExceptionally and passes a success value
        // through unchanged.
        Object obj = CompletionStateKt.toState(result);
        // The result becomes a completion state. onCompleted runs unless makeCompletingOnce
        // returns COMPLETING_WAITING_CHILDREN.
        Object state = this.makeCompletingOnce$kotlinx_coroutines_core(obj);
        if (state == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return;
        } else {
            this.onCompleted(state);
        }
    }
}
