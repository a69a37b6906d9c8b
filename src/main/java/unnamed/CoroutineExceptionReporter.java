/*
 * Reports an uncaught coroutine exception in three steps. Each platform exception handler gets it
 * in turn, then the coroutine context is attached to it as a suppressed diagnostic exception, and
 * finally it is passed to the final-resort propagation.
 */
package unnamed;

import java.util.Collection;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException;

public abstract class CoroutineExceptionReporter {
    public static final void handleUncaughtException(CoroutineContext coroutineContext, Throwable exception) {
        for (CoroutineExceptionHandler handler : (Collection<CoroutineExceptionHandler>) CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers()) {
            try {
                handler.handleException(coroutineContext, exception);
            } catch (Throwable handlerException) {
                // A throwing handler does not stop the loop; its failure is combined with the
                // original through handlerException and propagated on its own.
                CoroutineExceptionHandlerImplKt.propagateExceptionFinalResort(CoroutineExceptionHandlerKt.handlerException(exception, handlerException));
            }
        }
        try {
            ExceptionsKt.addSuppressed(exception, new DiagnosticCoroutineContextException(coroutineContext));
        } catch (Throwable ignored) {
            // attaching the diagnostic context is best effort
        }
        // Reached after the loop, so the exception is propagated even when every handler ran
        // without failing.
        CoroutineExceptionHandlerImplKt.propagateExceptionFinalResort(exception);
    }
}
