/*
 * Animates the list to item param2, then returns Unit when done.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToIndexCoroutine(param: LazyListState, param2: Int): Any? {
    param.animateScrollToItem(param2)
    return Unit
}
