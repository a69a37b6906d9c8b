/*
 * Runs the supplied callback whenever Compose disposes this effect result.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult

class InvokeOnDispose(
    private val callback: () -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        callback.invoke()
    }
}
