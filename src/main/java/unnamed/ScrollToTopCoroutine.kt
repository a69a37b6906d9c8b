/*
 * Animates the list back to its first item, then returns Unit.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToTopCoroutine(param: LazyListState): Any? {
    param.animateScrollToItem(0)
    return Unit
}
