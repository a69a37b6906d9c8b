/*
 * Returns the chapter list from ChapterCache if it has entries. Otherwise it fetches the list from
 * the crawler and caches it only when that list is not empty.
 */
package unnamed

import android.content.Context

internal class ChapterListLoader(
    private val context: Context,
    private val key: String
) {
    suspend fun run(): List<ChapterInfo> {
        val cached = ChapterCache.load(context, key)
        if (cached.isNotEmpty()) return cached
        val fresh = NovelCrawler.fetchChapterList(key)
        if (fresh.isNotEmpty()) ChapterCache.store(context, key, fresh)
        return fresh
    }
}
