/*
 * Drags a floating element, keeping its position in xState and yState as fractions of width and
 * height, and writes both to prefs as strings once the drag ends. Each move adds the pointer delta
 * divided by the size and clamps the result to 0..1; nothing is saved mid-drag.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class BookstoreListenDragHandler(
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
                "bookstore_listen_float_x",
                xState.floatValue.toString(),
            )
                prefs.writePreference("bookstore_listen_float_y", yState.floatValue.toString())
            },
            onDrag = { change, dragAmount ->
                change.consume()
                if (width > 0f) {
                    // Example: width 400, x 0.5, drag 100 px gives 0.75; a width of zero or less
                    // skips this axis instead of dividing by it.
                    val nextX = (xState.floatValue + dragAmount.x / width).coerceIn(0f, 1f)
                    xState.floatValue = nextX
                }
                if (height > 0f) {
                    val nextY = (yState.floatValue + dragAmount.y / height).coerceIn(0f, 1f)
                    yState.floatValue = nextY
                }
            },
        )
    }
}
