package unnamed

import android.content.Context

internal class ChapterListLoader(
    private val context: Context,
    private val key: String
) {
    /**
     * A cached list wins; an empty fetch is returned but not cached, so the next call fetches
     * again.
     */
    suspend fun run(): List<ChapterInfo> {
        val cached = ChapterListCache.read(context, key)
        if (cached.isNotEmpty()) return cached
        val fresh = NovelCrawler.fetchChapterList(key)
        if (fresh.isNotEmpty()) ChapterListCache.write(context, key, fresh)
        return fresh
    }
}
