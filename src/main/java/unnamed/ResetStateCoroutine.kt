/*
 * Stops audio, clears the episode selection and both loading flags, and copies the current page
 * into uiStateHolder. It then reopens ReaderSettings with the book, episodes, index, title and
 * offset supplied by actions. Only when the current page is neither WelfareReaderScreen nor Reader
 * is the route switched to Listen.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.priratra.chengziqipao.Episode

suspend fun resetStateCoroutine(
    audioPlayer: AudioPlayer,
    actions: ActionsHolder,
    uiState: State<PageState>,
    selectedEpisode: MutableState<Episode?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    uiStateHolder: MutableState<PageState>,
    route: MutableState<PageState>,
) {
    val current = uiState.value
    audioPlayer.stop()
    selectedEpisode.value = null
    loading.value = false
    refreshing.value = false
    val isCategory = current is PageState.WelfareReaderScreen
    if (!isCategory) {
        val isReader = current is PageState.Reader
    }
    uiStateHolder.value = current
    ReaderSettings.open(
        actions.book(),
        actions.episodes(),
        actions.index(),
        actions.title(),
        actions.offset(),
    )
    if (!isCategory && current !is PageState.Reader) {
        route.value = PageState.Listen.INSTANCE
    }
}
