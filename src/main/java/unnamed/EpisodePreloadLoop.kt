/*
 * Warms the chapter cache one episode at a time. Each failure is ignored, with 60 ms between
 * fetches, and the cache is then trimmed to 200 MiB.
 */
package unnamed

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.delay

internal class EpisodePreloadLoop(
    private val pageIndex: ReaderController,
    private val episodes: List<Episode>,
    private val summary: BookSummary
) {
    suspend fun run() {
        val current = pageIndex.curChapIndex
        // 预加载前三章以及当前位置附近的章节（去重，跳过下标 current - 1）
        val range = ((0 until minOf(3, episodes.size)) +
            (maxOf(current - 3, 0)..minOf(current + 1, episodes.lastIndex))).distinct()
        // With current 5 and 10 episodes, the range is 0..6, and dropping 4 leaves 0,1,2,3,5,6.
        range.filter { it != current - 1 }.forEach { index ->
            runCatching {
                ChapterContent.fetchChapterContent(summary, episodes[index])
            }
            delay(60)
        }
        trimChapterCache(maxBytes = 200L * 1024L * 1024L)
    }
}
