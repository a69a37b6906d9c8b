/*
 * When the Compose effect is disposed, records where reading stopped, both as a
 * ReaderProgressState through ChapterContent and through persistReaderInfo, then clears the
 * controller state. The offset comes from offsetState, not from the controller.
 */
package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.ReaderProgressState

class ReadingProgressSaver(
    private val episodes: List<ChapterInfo>,
    private val scope: DisposableEffectScope,
    private val bookKey: String,
    private val bookTitle: String,
    private val episodeKey: String,
    private val episodeName: String,
    private val state: MutableState<ReaderController?>,
    private val offsetState: MutableState<Int>
) : DisposableEffectResult {

    override fun dispose() {
        val webView = state.value
        if (webView != null && episodes.isNotEmpty()) {
            // A failed read gives chapter 1. Numbers start at 1, so chapter 3 maps to episodes[2],
            // and an out-of-range number gives null.
            val chapIndex = runCatching { webView.curChapIndex }.getOrDefault(1)
            val episode = episodes.getOrNull(chapIndex - 1)
            // If no title can be read, a "第N章" label built from the chapter number is used.
            val title = runCatching { webView.chapterTitleAt(chapIndex) }.getOrNull()
                ?: "第${chapIndex}章"

            // Ids are string hashes; bookId equals the key hash ChapterContentProvider sets for
            // the same key, episodeId the chapter URL hash the resume looks up.
            val progress = ReaderProgressState(bookKey.hashCode(), episode?.url?.hashCode(), title, 0, offsetState.value, now())
            ChapterContent.saveReaderProgress(progress)

            // vipChapId receives the episode's title from the chapter list, while chapName gets
            // the reader's title or the fallback label.
            persistReaderInfo(
                booKey = bookKey,
                booName = bookTitle,
                episode = episodeKey,
                episodeName = episodeName,
                chapName = title,
                vipChapId = episode?.title,
                chapOff = offsetState.value
            )
        }

        // Cleared whether or not anything was saved.
        state.value = null
    }
}
