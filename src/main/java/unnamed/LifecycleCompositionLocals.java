/*
 * Resolves one LocalLifecycleOwner CompositionLocal when the class is loaded. Reflection finds the
 * getter on the Compose UI platform class, and its CompositionLocal is reused when the getter is
 * present and not deprecated. Otherwise, including on any reflection failure, a new static
 * CompositionLocal is created whose default throws. Callers share that instance through the field
 * or its getter.
 */
package unnamed;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.lifecycle.LifecycleOwner;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Objects;
import kotlin.Result;
import kotlin.ResultKt;

public abstract class LifecycleCompositionLocals {
    public static final ProvidableCompositionLocal LocalLifecycleOwner;

    /**
     * Default value factory for the fallback local. Reading it where no owner is provided throws
     * IllegalStateException.
     */
    public static final LifecycleOwner missingLocalLifecycleOwner() {
        throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
    }

    public static final ProvidableCompositionLocal getLocalLifecycleOwner() {
        return LocalLifecycleOwner;
    }

    static {
        Object outcome;
        try {
            Result.Companion companion = Result.Companion;
            ClassLoader classLoader = LifecycleOwner.class.getClassLoader();
            Objects.requireNonNull(classLoader);
            // Loading fails with ClassNotFoundException when the Compose UI classes are absent.
            // The catch below turns that into a failure outcome.
            Method descriptor = classLoader.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt").getMethod("getLocalLifecycleOwner", new Class[0]);
            Annotation[] annotations = descriptor.getAnnotations();
            int length = annotations.length;
            int index = 0;

            // 方法带有弃用标记时不使用
            ProvidableCompositionLocal found;
            // If the getter carries kotlin's Deprecated, found becomes null without invoking it.
            // Otherwise the getter is invoked and its value is used only if it is a
            // ProvidableCompositionLocal.
            while(true) {
                if (index < length) {
                    Annotation it = annotations[index];
                    if (!(it instanceof kotlin.Deprecated)) {
                        ++index;
                        continue;
                    }
                } else {
                    // The getter is static, so the receiver is null.
                    Object value = descriptor.invoke((Object)null);
                    if (value instanceof ProvidableCompositionLocal) {
                        found = (ProvidableCompositionLocal) value;
                        break;
                    }
                }

                found = null;
                break;
            }

            outcome = found;
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            outcome = ResultKt.createFailure(e);
        }

        // 获取失败时视为未找到
        ProvidableCompositionLocal local;
        if (outcome instanceof Result.Failure) {
            local = null;
        } else {
            local = (ProvidableCompositionLocal) outcome;
        }

        // Both a failure and a null result lead here to the fallback local, whose default throws
        // on read.
        LocalLifecycleOwner = local == null
                ? CompositionLocalKt.staticCompositionLocalOf(() -> missingLocalLifecycleOwner())
                : local;
    }
}
