/*
 * When the Compose effect is disposed, saves the reader's chapter, title and offset, then clears
 * the shared controller state. Progress is written only while a controller exists and episodes is
 * not empty.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ReaderProgressState

class ProgressSaveOnDispose(
    private val episodes: List<Episode>,
    private val scope: DisposableEffectScope,
    private val bookId: Int,
    private val state: MutableState<ReaderController?>
) : DisposableEffectResult {

    override fun dispose() {
        val readerController = state.value
        if (readerController != null && episodes.isNotEmpty()) {
            // Chapter numbers start at 1. A failed read gives chapter 1, and episodes[chapIndex -
            // 1] is null when the number is out of range.
            val chapIndex = runCatching { readerController.curChapIndex }.getOrDefault(1)
            val episode = episodes.getOrNull(chapIndex - 1)
            val title = runCatching { readerController.chapterTitleAt(chapIndex) }.getOrNull()
                ?: "第${chapIndex}章"

            val progress = ReaderProgressState(bookId, episode?.id, title, 0, readerController.offset, now())
            ChapterContent.saveReaderProgress(progress)
        }

        // Cleared whether or not progress was saved.
        state.value = null
    }
}
