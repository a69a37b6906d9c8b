package unnamed;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Takes LocalLifecycleOwner from Compose UI by reflection. If that lookup fails, it uses a
 * fallback of its own.
 */
public abstract class LifecycleCompositionLocals {
    public static final ProvidableCompositionLocal LocalLifecycleOwner;

    /**
     * Default for the fallback local. It never returns, so reading the local without a provided
     * value fails.
     */
    public static final LifecycleProvider missingLocalLifecycleOwner() {
        throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
    }

    public static final ProvidableCompositionLocal getLocalLifecycleOwner() {
        return LocalLifecycleOwner;
    }

    static {
        Object outcome;
        try {
            CatchResult.Companion companion = CatchResult.COMPANION;
            // Any exception here, including a missing class or method, is caught below and treated
            // as not found.
            ClassLoader classLoader = LifecycleProvider.class.getClassLoader();
            Objects.requireNonNull(classLoader);
            Method descriptor = classLoader.loadClass("androidx.compose.ui.platform.AndroidCompositionLocals_androidKt").getMethod("getLocalLifecycleOwner", new Class[0]);
            Annotation[] annotations = descriptor.getAnnotations();
            int length = annotations.length;
            int index = 0;

            // 方法带有弃用标记时不使用
            ProvidableCompositionLocal found;
            // If the getter carries a DeprecationMarker, found becomes null without invoking it.
            // Otherwise the getter is invoked and its value is used only if it is a
            // ProvidableCompositionLocal.
            while(true) {
                if (index < length) {
                    Annotation it = annotations[index];
                    if (!(it instanceof DeprecationMarker)) {
                        ++index;
                        continue;
                    }
                } else {
                    Object value = descriptor.invoke((Object)null);
                    if (value instanceof ProvidableCompositionLocal) {
                        found = (ProvidableCompositionLocal) value;
                        break;
                    }
                }

                found = null;
                break;
            }

            outcome = CatchResult.of(found);
        } catch (Throwable e) {
            CatchResult.Companion companion = CatchResult.COMPANION;
            outcome = CatchResult.of(ResultUtils.createFailure(e));
        }

        // 获取失败时视为未找到
        ProvidableCompositionLocal local;
        // A failed lookup and a null result both end up as local == null.
        if (CatchResult.isFailure(outcome)) {
            local = null;
        } else {
            local = (ProvidableCompositionLocal) outcome;
        }

        // The fallback is a static local whose default throws IllegalStateException.
        LocalLifecycleOwner = local == null
                ? CompositionLocalKt.staticCompositionLocalOf(() -> missingLocalLifecycleOwner())
                : local;
    }
}
