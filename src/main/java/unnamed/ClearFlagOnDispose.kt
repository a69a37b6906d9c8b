/*
 * Passes null to setCheckCallback when Compose disposes this effect result.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

class ClearFlagOnDispose : DisposableEffectResult {
    override fun dispose() {
        setCheckCallback(null)
    }
}
