// Interim stand-in for the `ChapterContent` object of src/main/java/unnamed/ChapterContent.kt (part
// `reader`): only fetchChapterContent, which the listen engine (ReaderSettings) calls, giving the
// episode's inline text as the real one does first. Delete this file when the real one compiles.
package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

object ChapterContent {
    suspend fun fetchChapterContent(book: BookSummary, episode: Episode?): String? = episode?.content
}
