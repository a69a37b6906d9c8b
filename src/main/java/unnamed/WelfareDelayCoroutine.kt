/*
 * After a 1.5 s wait, records a welfare visit and switches the tab and page to welfare. This
 * happens only when welfare is enabled and the tab list includes it.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun welfareDelayCoroutine(
    tabs: List<IconKind>,
    selectedChapter: MutableState<IconKind>,
    route: MutableState<PageState>,
) {
    delay(1500L)
    if (isWelfareEnabled() && tabs.contains(IconKind.Welfare)) {
        recordWelfareVisit()
        setChapter(selectedChapter, IconKind.Welfare)
        setPlayState(route, PageState.Welfare.INSTANCE)
    }
}
