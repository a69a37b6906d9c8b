/*
 * Undoes observeLifecycleStart when its DisposableEffect leaves the composition. The observer is
 * detached first so no further events arrive, then any stop-or-dispose result still held from the
 * last ON_START is run. The Ref is shared with that observer, which clears it on ON_STOP.
 */
package unnamed;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult;
import kotlin.jvm.internal.Ref;

public final class ObserverDisposable implements DisposableEffectResult {
    public final androidx.lifecycle.LifecycleEventObserver $observer;
    public final LifecycleOwner $lifecycle;
    public final Ref.ObjectRef $value;

    public ObserverDisposable(LifecycleOwner lifecycleOwner, androidx.lifecycle.LifecycleEventObserver observer, Ref.ObjectRef objectRef) {
        this.$lifecycle = lifecycleOwner;
        this.$observer = observer;
        this.$value = objectRef;
    }

    @Override
    public void dispose() {
        this.$lifecycle.getLifecycle().removeObserver(this.$observer);
        if (this.$value.element != null) {
            ((LifecycleStopOrDisposeEffectResult) this.$value.element).runStopOrDisposeEffect();
        }
    }
}
