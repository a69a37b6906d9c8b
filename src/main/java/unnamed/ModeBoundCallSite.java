/*
 * A ValueCheck that reacts on compute according to FailureMode. STRICT throws a violation prepared
 * in advance, LOG sends the message to the logger, and QUIET does nothing. The violation is built
 * in the constructor, so its stack trace records the construction site after its first two frames
 * are dropped.
 */
package unnamed;

import java.util.Collection;

public final class ModeBoundCallSite extends ValueCheck {
    public final Object target;
    public final String methodName;
    public final String description;
    public final TagLogger logger;
    public final FailureMode mode;
    public final StrictModeViolation failure;

    public ModeBoundCallSite(Object target, String methodName, String description, TagLogger logger, FailureMode mode) {
        super();
        this.target = target;
        this.methodName = methodName;
        this.description = description;
        this.logger = logger;
        this.mode = mode;
        StrictModeViolation base = new StrictModeViolation(createMessage(target, description));
        StackTraceElement[] stackTrace = base.getStackTrace();
        // 去掉最前面的两帧
        base.setStackTrace((StackTraceElement[]) ((Collection) ArrayHelpers.drop(stackTrace, 2)).toArray(new StackTraceElement[0]));
        this.failure = base;
    }

    @Override
    public Object compute() {
        switch (this.mode) {
            case STRICT:
                // sneakyThrow never returns. The throw only gives this branch a path that ends
                // without a return value.
                throw sneakyThrow(this.failure);
            case LOG:
                // The message is rebuilt from target and description on every call, not taken from
                // the stored violation.
                this.logger.log(this.methodName, createMessage(this.target, this.description));
                return null;
            case QUIET:
                return null;
            default:
                BranchErrors.noWhenBranchMatched();
                return null;
        }
    }

    @Override
    public ValueCheck require(String tag, SummaryCallback callback) {
        // Further requirements are ignored. The same instance is returned, so a chain of calls
        // keeps this check.
        return this;
    }

    // 抛出异常而无需在方法签名中声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
