/*
 * Reaches Throwable's addSuppressed and getSuppressed through reflection, looking them up once in
 * a nested cache class, and supplies a FallbackThreadLocalRandom from createStrategy. When a
 * method is not found, adding does nothing and reading yields an empty list. Any exception from a
 * reflective call, including the InvocationTargetException wrapper, is rethrown unchanged.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public abstract class SuppressedExceptionStrategy {
    public static final class ReflectionCache {
        public static final ReflectionCache INSTANCE = new ReflectionCache();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            // getMethods lists public methods, inherited ones included, and both searches scan
            // this same array.
            Method[] methods = Throwable.class.getMethods();
            Method addSuppressed = null;
            for (Method method : methods) {
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    // singleOrNull yields null unless there is exactly one parameter, so only
                    // addSuppressed(Throwable) matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            // Stays null when no match is found, which makes addSuppressed below a no-op.
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method method : methods) {
                // The first method named getSuppressed is taken, without checking its parameters.
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }

    public Random createStrategy() {
        // Returns a new instance on every call.
        return new FallbackThreadLocalRandom();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method method = ReflectionCache.addSuppressedMethod;
            if (method != null) {
                // Adds exception to cause's suppressed list when the method was found.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Any failure, including the InvocationTargetException wrapper from invoke, leaves
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public List getSuppressed(Throwable exception) {
        try {
            Throwable[] suppressed;
            Method method = ReflectionCache.getSuppressedMethod;
            // A null argument array is accepted for a no-argument method. A missing method or a
            // null result yields an empty list.
            if (method == null || (suppressed = (Throwable[]) method.invoke(exception, (Object[]) null)) == null) {
                return CollectionsKt.emptyList();
            }
            List list = ArraysKt.asList(suppressed);
            if (list == null) {
                return CollectionsKt.emptyList();
            }
            return list;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows the reflection exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged. The RuntimeException return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
