/*
 * Fetches chapter text for the stored key; errors are not caught here.
 */
package unnamed

internal class ChapterUrlFetcher(
    private val key: String
) {
    suspend fun run() = NovelCrawler.fetchChapterContent(key)
}
