/*
 * Opens the reader for a book at its saved position. Saved progress is matched against the episode
 * list. On a match the saved character offset is kept; otherwise fallbackIndex with offset 0 is
 * used. Page state, route and loading flags are then reset and audio stopped before
 * ReaderSettings.open receives the chosen index, title and offset.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

suspend fun readerProgressCoroutine(
    book: BookSummary,
    episodes: List<Episode>,
    fallbackIndex: Int,
    fallbackTitle: String,
    detailBook: BookSummary,
    audioPlayer: AudioPlayer,
    uiState: MutableState<PageState>,
    route: MutableState<PageState>,
    selectedEpisode: MutableState<Episode?>,
    loading: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
) {
    val state = ChapterContent.loadReaderProgress(book.id)
    var index: Int
    var offset: Int
    if (state != null && state.episodeId != null) {
        val iterator = episodes.iterator()
        index = 0
        // The saved episode matches either by id or by the hash of its source page URL
        while (true) {
            if (!iterator.hasNext()) {
                index = -1
                break
            }
            val episode = iterator.next()
            if (episode.id == state.episodeId || episode.sourcePageUrl != null && episode.sourcePageUrl.hashCode() == state.episodeId) {
                break
            }
            index++
        }
        if (index < 0) {
            index = fallbackIndex
            offset = 0
        } else {
            offset = state.charOffset
        }
    } else {
        index = fallbackIndex
        offset = 0
    }
    // The title is fallbackTitle only when the index equals fallbackIndex, which also covers a
    // saved match at that same index; any other index gets an empty title.
    val title = if (index == fallbackIndex) fallbackTitle else ""
    uiState.value = PageState.WelfareDetail(detailBook)
    route.value = PageState.Listen.INSTANCE
    audioPlayer.stop()
    selectedEpisode.value = null
    loading.value = false
    refreshing.value = false
    ReaderSettings.open(book, episodes, index, title, offset)
}
