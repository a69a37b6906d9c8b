package unnamed;

import java.util.Collection;

import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class CoroutineExceptionReporter {
    public static final void handleUncaughtException(CoroutineContext coroutineContext, Throwable exception) {
        // Every handler runs. If a handler throws, the others still run, and the combined error
        // goes to propagateFinalResort.
        for (CoroutineExceptionHandler handler : (Collection<CoroutineExceptionHandler>) PlatformExceptionHandlers.getHandlers()) {
            try {
                handler.handleException(coroutineContext, exception);
            } catch (Throwable handlerException) {
                PlatformExceptionHandlers.propagateFinalResort(kotlinx.coroutines.a.b(exception, handlerException));
            }
        }
        try {
            // The diagnostic context is attached only after all handlers have run.
            ExceptionUtils.addSuppressed(exception, new DiagnosticContextException(coroutineContext));
        } catch (Throwable ignored) {
            // attaching the diagnostic context is best effort
        }
        // The original exception always ends at the final-resort path.
        PlatformExceptionHandlers.propagateFinalResort(exception);
    }
}
