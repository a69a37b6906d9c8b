// Interim stand-in for fetchChapterContent in src/main/java/unnamed/ChapterContent.kt (part
// `reader`): only the member that AudioApi.syncBookEpisodes calls, while that file does not compile
// yet. It gives the episode's inline text only. Delete this file when the real one compiles.
package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

suspend fun fetchChapterContent(book: BookSummary, episode: Episode?): String? = episode?.content
