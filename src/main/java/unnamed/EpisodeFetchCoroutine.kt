package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

internal class EpisodeFetchCoroutine(
    private val summary: BookSummary,
    private val episode: Episode
) {
    /**
     * Returns the chapter text, or null when no source gives any; unlike the preload loop,
     * failures are not caught here.
     */
    suspend fun run(): String? = ChapterContent.fetchChapterContent(summary, episode)
}
