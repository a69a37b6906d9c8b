/*
 * Builds the reader's ChapterBook and fills its pages on demand. create adds one page per chapter,
 * titled and identified by the chapter URL, and fill loads a page's text. fill tries the in-memory
 * cache, then ChapterCache on disk, then the crawler with one retry.
 */
package unnamed

import android.content.Context

class ChapterContentProvider(
    val key: String,
    private val bookKey: String,
    val chapters: List<ChapterInfo>,
    val cache: MutableMap<String, String>,
    private val context: Context
) : ChapterBookSource {

    override fun fill(page: ChapterPage): ChapterPage {
        // A page with no id is returned unchanged.
        val key = page.id ?: return page
        val content = run {
            val cached = cache[key]
            // An invalid cached entry is dropped so that the disk copy is read next.
            if (cached != null && ChapterCache.isValid(cached)) return@run cached
            cache.remove(key)
            ChapterCache.read(context, bookKey, key)
        } ?: run {
            var text = NovelCrawler.fetchChapterContent(key)
            if (!ChapterCache.isValid(text)) {
                try {
                    // The retry waits 800 ms. An interrupt ends the wait, keeps the first result
                    // and restores the interrupt flag.
                    Thread.sleep(800)
                    text = NovelCrawler.fetchChapterContent(key)
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                }
            }
            if (ChapterCache.isValid(text)) {
                cache[key] = text
                ChapterCache.write(context, bookKey, key, text)
                text
            } else null
        }
        // When every source fails, the page shows a fixed notice instead of being left empty.
        val safeContent = content
            ?: "本章内容为空，可能是网络波动或遭遇防爬虫盾阻拦，请尝试重新加载或更换书源。"
        page.clear()
        // Lines are trimmed and blank ones dropped, so "a\n\n b" becomes two lines.
        for (line in safeContent.lines().map { it.trim() }.filter { it.isNotEmpty() }) page.addLine(line)
        return page
    }

    override fun create(): ChapterBook {
        val book = ChapterBook(key)
        // The key hash lets saved progress match this book.
        book.setKeyHash(bookKey.hashCode())
        for (chapter in chapters) {
            val page = ChapterPage(chapter.url)
            page.setTitle(chapter.title)
            book.addPage(page)
        }
        return book
    }
}
