package unnamed

import android.content.Context
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** A source of a paged book: builds the book's page skeleton and fills one page's lines. */
interface ChapterBookSource {
    fun create(): ChapterBook
    fun fill(page: ChapterPage): ChapterPage
}

/** A book of chapter pages; keyHash identifies it for saved progress. */
class ChapterBook(val key: String) {
    var keyHash = 0
        private set
    val pages = ArrayList<ChapterPage>()

    fun setKeyHash(hash: Int) { keyHash = hash }

    fun addPage(page: ChapterPage) { pages.add(page) }
}

/** One chapter page: its id (the chapter URL), title and text lines. */
class ChapterPage(val id: String?) {
    var title = ""
        private set
    val lines = ArrayList<String>()

    fun setTitle(title: String) { this.title = title }

    fun clear() = lines.clear()

    fun addLine(line: String) { lines.add(line) }
}

/**
 * Disk cache of crawled books under files/chapter_content_cache/<book>/ (trimmed by
 * trimChapterCache): chapter texts by chapter URL, and the chapter list.
 */
object ChapterCache {
    private fun dir(context: Context, bookKey: String) =
        File(context.filesDir, "chapter_content_cache/" + Integer.toHexString(bookKey.hashCode())).apply { mkdirs() }

    private fun file(context: Context, bookKey: String, key: String) =
        File(dir(context, bookKey), Integer.toHexString(key.hashCode()) + ".txt")

    /** The crawler answers failures with a "加载失败" text; that is no chapter. */
    fun isValid(text: String?): Boolean = !text.isNullOrBlank() && !text.startsWith("加载失败")

    fun read(context: Context, bookKey: String, key: String): String? =
        file(context, bookKey, key).takeIf { it.exists() }?.readText()?.takeIf { isValid(it) }

    fun write(context: Context, bookKey: String, key: String, text: String) {
        runCatching { file(context, bookKey, key).writeText(text) }
    }

    fun load(context: Context, bookKey: String): List<ChapterInfo> = runCatching {
        val array = JSONArray(File(dir(context, bookKey), "chapters.json").readText())
        (0 until array.length()).map { array.getJSONObject(it).let { o -> ChapterInfo(o.getString("title"), o.getString("url")) } }
    }.getOrDefault(emptyList())

    fun store(context: Context, bookKey: String, chapters: List<ChapterInfo>) {
        val array = JSONArray()
        chapters.forEach { array.put(JSONObject().put("title", it.title).put("url", it.url)) }
        runCatching { File(dir(context, bookKey), "chapters.json").writeText(array.toString()) }
    }
}
