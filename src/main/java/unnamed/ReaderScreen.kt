/*
 * Shows an API book in the shared reader. A first effect fetches the chapter list, picks the
 * chapter to open and opens ReaderController, and only then publishes the list that the rest of
 * the screen waits on. A second effect, keyed on the chapter and the reload counter, fetches the
 * chapter text into the controller and starts the preload. Leaving the list hands the controller
 * to the saver.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

/**
 * The reader of an API book: chapters from its detail, text by ChapterContent (cached), the
 * chapters around the current one preloaded, progress saved on leaving and resumed on opening.
 */
@Composable
fun ReaderScreen(
    audioApi: AudioApi,
    book: BookSummary,
    episodeId: Int?,
    onBack: () -> Unit,
    onPlayAudio: (Episode) -> Unit,
    isFavorite: Boolean,
    onToggleFavorite: (BookSummary) -> Unit,
) {
    val episodes = remember(book.id) { mutableStateOf<List<Episode>?>(null) }
    val controllerState = remember { mutableStateOf<ReaderController?>(null) }
    LaunchedEffect(book.id) {
        val list = runCatching { audioApi.fetchBookDetail(book).episodes }.getOrNull().orEmpty()
        // The asked episode wins; else the saved one, at its saved offset.
        val saved = ChapterContent.loadReaderProgress(book.id)
        // indexOfFirst gives -1 when nothing matches, so index 0 means unknown and opens chapter
        // 1. If saved episode 42 is third in the list, index is 3.
        val index = list.indexOfFirst { it.id == (episodeId ?: saved?.episodeId) } + 1
        // The saved offset applies only to the saved chapter; an asked episode anywhere else
        // starts at 0.
        val offset = if (index > 0 && list[index - 1].id == saved?.episodeId) saved.charOffset else 0
        ChapterContent.openReader(book, list, index.coerceAtLeast(1), "", offset)
        episodes.value = list
    }
    val list = episodes.value
    val actions: @Composable () -> Unit = {
        Text(if (isFavorite) "已收藏" else "收藏", Modifier.clickable { onToggleFavorite(book) }.padding(horizontal = 8.dp))
        list?.getOrNull(ReaderController.curChapIndex - 1)?.let { episode ->
            Text("听书", Modifier.clickable { onPlayAudio(episode) }.padding(horizontal = 8.dp))
        }
    }
    // Null means still loading; empty means the fetch failed or the book has no chapters.
    if (list == null || list.isEmpty()) {
        ReaderFrame(book.title, onBack, actions) { Text(if (list == null) "加载中…" else "章节加载失败，请重试", Modifier.padding(24.dp)) }
        return
    }
    val index = ReaderController.curChapIndex
    LaunchedEffect(list, index, ReaderController.reloads) {
        ReaderController.content = ChapterContent.fetchChapterContent(book, list[index - 1]).orEmpty()
        EpisodePreloadLoop(ReaderController, list, book).run()
    }
    DisposableEffect(list) {
        controllerState.value = ReaderController
        ProgressSaveOnDispose(list, this, book.id, controllerState)
    }
    ReaderBody(book.title, onBack, remember { mutableStateOf(0) }, actions)
}
