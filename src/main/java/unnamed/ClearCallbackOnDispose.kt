/*
 * Passes null to setActivity when Compose disposes this effect result.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

class ClearCallbackOnDispose : DisposableEffectResult {
    override fun dispose() {
        setActivity(null)
    }
}
