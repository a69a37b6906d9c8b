/*
 * Lets the user drag a floating unlock control. Each drag step moves two positions stored as
 * fractions clamped to 0..1, and when the drag ends both are saved as strings under
 * reader_ad_unlock_float_x and reader_ad_unlock_float_y.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DragUnlockHandler(
    private val prefs: LaunchPreferences, private val xState: MutableFloatState, private val yState: MutableFloatState,
    private val width: Float, private val height: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectDragGestures(
        onDragEnd = { saveUnlockOffset(prefs, xState, yState) },
        onDrag = { change, offset -> onDragDelta(width, height, xState, yState, change, offset) },
    )

    companion object {
        private fun saveUnlockOffset(prefs: LaunchPreferences, xState: MutableFloatState, yState: MutableFloatState) {
            prefs.writePreference("reader_ad_unlock_float_x", xState.floatValue.toString())
            prefs.writePreference("reader_ad_unlock_float_y", yState.floatValue.toString())
        }

        // Converts pixel deltas into fractions of the area. For example, with a width of 400 and x
        // at 0.5, a drag of +100 gives 0.75, while +300 gives 1.25, clamped to 1. A width or
        // height of 0 leaves that axis unchanged and avoids division by zero.
        private fun onDragDelta(width: Float, height: Float, xState: MutableFloatState, yState: MutableFloatState, change: PointerInputChange, offset: Offset) {
            // Consuming the change keeps other handlers from also acting on this drag.
            change.consume()
            if (width > 0.0f) {
                xState.floatValue = (xState.floatValue + offset.x / width).coerceIn(0.0f, 1.0f)
            }
            if (height > 0.0f) {
                yState.floatValue = (yState.floatValue + offset.y / height).coerceIn(0.0f, 1.0f)
            }
        }
    }
}
