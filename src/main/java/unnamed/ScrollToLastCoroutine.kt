/*
 * Animates to the last episode, and for an empty list the index -1 is clamped to 0, so it scrolls
 * to the top.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState
import com.priratra.chengziqipao.Episode

suspend fun ScrollToLastCoroutine(param: LazyListState, param2: List<Episode>): Any? {
    param.animateScrollToItem((param2.size - 1).coerceAtLeast(0))
    return Unit
}
