/*
 * Moves a floating element under the finger, holding its position in xState and yState as a 0..1
 * share of width and height. Both values are stored in prefs under reader_listen_float keys only
 * when the drag finishes, not on each move.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ReaderListenDragHandler(
    private val prefs: LaunchPreferences,
    private val xState: MutableFloatState,
    private val yState: MutableFloatState,
    private val width: Float,
    private val height: Float,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragEnd = {
                prefs.writePreference(
                "reader_listen_float_x",
                xState.floatValue.toString(),
            )
                prefs.writePreference("reader_listen_float_y", yState.floatValue.toString())
            },
            onDrag = { change, dragAmount ->
                change.consume()
                if (width > 0f) {
                    val nextX = (xState.floatValue + dragAmount.x / width).coerceIn(0f, 1f)
                    xState.floatValue = nextX
                }
                if (height > 0f) {
                    // Example: height 800, y 0.9, drag 200 px gives 1.15, which is clamped to 1; a
                    // height of zero or less leaves y unchanged.
                    val nextY = (yState.floatValue + dragAmount.y / height).coerceIn(0f, 1f)
                    yState.floatValue = nextY
                }
            },
        )
    }
}
