package unnamed

import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Book identity and episode order, through the helpers as the Kotlin callers call them. */
class BookSummaryKtTest {
    private fun detail(text: String) = Json.decodeFromString<BookDetail>(text)

    @Test
    fun sameBook() {
        val d = detail("""{"id":7,"title":"《长夜·上》","source_url":"https://Books.example/b/7/","source_id":"AB"}""")
        assertTrue(isSameBook(d, BookSummary(id = 7, sourceUrl = "https://books.example/b/7")))
        assertFalse(isSameBook(d, BookSummary(id = 8, sourceUrl = "https://books.example/b/7")))
        // No id: URLs decide before source ids, source ids before titles.
        assertFalse(isSameBook(d, BookSummary(sourceUrl = "https://books.example/b/9", sourceId = "ab")))
        assertTrue(isSameBook(d, BookSummary(sourceId = " ab ", title = "别的书")))
        assertTrue(isSameBook(detail("""{"title":"长夜 上"}"""), BookSummary(title = "长夜·上")))
        assertFalse(isSameBook(detail("""{"title":"长夜"}"""), BookSummary(title = "短昼")))
    }

    @Test
    fun episodeOrder() {
        fun ep(title: String, sort: Int) = Episode(title = title, sortOrder = sort)
        // Sort orders that agree with the chapter numbers are kept.
        val agreed = listOf(ep("第三章", 3), ep("第一章", 1), ep("第二章", 2)).sortEpisodes()
        assertEquals(listOf("第一章", "第二章", "第三章"), agreed.map { it.title })
        // Without sort orders the chapter numbers decide, Chinese and Arabic alike; no number goes last.
        val titled = listOf(ep("第十二章", 0), ep("尾声", 0), ep("第一百零五章", 0), ep("第2章", 0), ep("第两千零一章", 0))
        assertEquals(listOf("第2章", "第十二章", "第一百零五章", "第两千零一章", "尾声"), titled.sortEpisodes().map { it.title })
        // Sort orders that contradict the titles give way to the titles.
        val contradicted = listOf(ep("第二章", 1), ep("第一章", 2)).sortEpisodes()
        assertEquals(listOf("第一章", "第二章"), contradicted.map { it.title })
    }

    @Test
    fun detailToSummary() {
        val s = detail("""{"id":3,"title":"甲","narrator":"乙","description":"简介","cover_url":"https://img.example/3.jpg","type":"audio"}""").toSummary()
        assertEquals(listOf("乙", "简介", "https://img.example/3.jpg", "audio"), listOf(s.narrator, s.description, s.coverUrl, s.type))
        assertEquals("novel|api:https://books.example|id:3", s.cacheKey())
    }
}
