package unnamed

import android.app.Application
import android.content.Intent
import android.widget.SeekBar
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ReaderActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

// plain Application until MyApplication is in the build
@Config(application = Application::class, qualifiers = "w360dp-h640dp")
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val bookUrl = "https://www.tushumi.cc/info-101.html"

    @Before
    fun setUp() = init(app)

    private fun open(): ActivityScenario<ReaderActivity> = ActivityScenario.launch(
        Intent(app, ReaderActivity::class.java).putExtra("book_url", bookUrl).putExtra("book_title", "青云剑歌"))

    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    // A user drag on the bar: its listener hears the new progress with fromUser = true.
    private fun seek(scenario: ActivityScenario<ReaderActivity>, tag: String, value: Int) = scenario.onActivity {
        val bar = it.window.decorView.findViewWithTag<SeekBar>(tag)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, value, true)
    }

    @Test
    fun urlBookOpensAtItsFirstChapterTurnsPagesChangesFontAndSeeksToAFailingChapter() {
        val scenario = open()
        // Chapter 1 is two pages ("下一页", relative link) joined; the list came from the catalog page.
        waitForText("林远醒来的时候")
        waitForText("林远握紧了残剑")
        compose.onNodeWithText("1/12").assertExists()
        compose.onNodeWithText("下一章").performClick()
        waitForText("入夜之后")
        compose.onNodeWithText("上一章").performClick()
        waitForText("林远醒来的时候")
        seek(scenario, "font_size", 30)
        compose.waitForIdle()
        assertEquals(30f, ReaderController.textSize)
        assertEquals(30, ReaderSettingsStore.current().fontSize)
        // A low chapter seek reaches chapter 1 again, not 10; chapter 5 has no page on the site.
        seek(scenario, "chapter_seek", 2)
        waitForText("入夜之后")
        seek(scenario, "chapter_seek", 5)
        waitForText("本章内容为空")
        compose.onNodeWithText("5/12").assertExists()
        scenario.close()
    }

    @Test
    fun urlBookReopensAtTheSavedChapterAndPosition() {
        var scenario = open()
        waitForText("林远醒来的时候")
        compose.onNodeWithText("下一章").performClick()
        waitForText("入夜之后")
        compose.onNodeWithTag("reader_text").performTouchInput { swipeUp() }
        compose.waitForIdle()
        val scrolled = compose.onNodeWithTag("reader_text").fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value()
        assertTrue(scrolled > 0f)
        scenario.close()
        val saved = ChapterContent.loadReaderProgress(bookUrl.hashCode())!!
        assertEquals("https://www.tushumi.cc/shu/101/2.html".hashCode(), saved.episodeId)
        assertTrue(saved.charOffset > 0)

        scenario = open()
        waitForText("入夜之后")
        compose.onNodeWithText("2/12").assertExists()
        compose.waitUntil(5_000) {
            compose.onNodeWithTag("reader_text").fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].value() > 0f
        }
        // The chapter list and texts were cached on disk.
        assertTrue(File(app.filesDir, "chapter_content_cache").walk().any { it.name == "chapters.json" })
        scenario.close()
    }

    @Test
    fun crawledBookGivesCoverDetailChapterListAndText() {
        assertEquals("https://www.tushumi.cc/cover/101.jpg", NovelCrawler.fetchCoverUrl(bookUrl))
        val (desc, chapters) = NovelCrawler.fetchNovelDetail(bookUrl)
        assertTrue(desc.startsWith("少年林远出身山村"))
        assertEquals(12, chapters.size)
        assertEquals(ChapterInfo("第一章 山村少年", "https://www.tushumi.cc/shu/101/1.html"), chapters[0])
        assertTrue(NovelCrawler.fetchChapterContent(chapters[1].url).contains("剑身上的古字泛起淡淡的青光"))
        // i275 audio books: /play/ links of this book only, relative links made absolute.
        val episodes = NovelCrawler.fetchChapterList("https://m.i275.com/book/7.html")
        assertEquals(listOf("启航", "风浪", "第3集"), episodes.map { it.title })
        assertEquals("https://m.i275.com/play/7/3.html", episodes[2].url)
    }

    @Test
    fun apiBookChaptersLoadAreCachedAndAFailingOneShowsTheNotice() = runBlocking {
        val book = BookSummary(id = 0, title = "夜航")
        val first = ChapterContent.fetchChapterContent(book, Episode(201, "第一章"))!!
        assertTrue(first.contains("清晨的码头上"))
        assertTrue(File(app.filesDir, "chapter_contents_v12").listFiles()!!.isNotEmpty())
        // A chapter that mentions 500 is still a chapter.
        assertTrue(ChapterContent.fetchChapterContent(book, Episode(202, "第二章"))!!.contains("500名官兵"))
        val failed = ChapterContent.fetchChapterContent(book, Episode(203, "第三章"))!!
        assertTrue(failed.contains("章节内容暂未加载成功"))
    }
}
