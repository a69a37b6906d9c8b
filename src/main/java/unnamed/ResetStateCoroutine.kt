package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

suspend fun resetStateCoroutine(
    audioPlayer: AudioPlayer,
    actions: ActionsHolder,
    uiState: State<PageState>,
    selectedEpisode: MutableState<Any>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
    uiStateHolder: MutableState<PageState>,
    route: MutableState<PageState>,
) {
    // The state is read once, so the later writes cannot change which branch runs.
    val current = getUiState(uiState)
    audioPlayer.stop()
    setSelectedEpisode(selectedEpisode, null)
    setLoading(loading, false)
    setRefreshing(refreshing, false)
    val isCategory = current is PageState.WelfareReaderScreen
    if (!isCategory) {
        val isReader = current is PageState.Reader
    }
    setUiState(uiStateHolder, current)
    ReaderSettings.open(
        actions.book(),
        actions.episodes(),
        actions.index(),
        actions.title(),
        actions.offset(),
    )
    // Reader and WelfareReaderScreen states keep their route. Every other state falls back to
    // Listen.
    if (!isCategory && current !is PageState.Reader) {
        setRoute(route, PageState.Listen)
    }
}
