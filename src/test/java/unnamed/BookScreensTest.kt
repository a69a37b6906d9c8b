package unnamed

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.priratra.chengziqipao.AppDriver
import com.priratra.chengziqipao.resolvedEpisodes
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

// The book screens reached from MainActivity's 书城 tab against the stand-in server (stubs/server
// BooksApi, data stubs/data/books.example/books/catalog.json).
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// a tall phone, so that the lazy lists compose every section and episode
@Config(qualifiers = "w411dp-h1400dp")
class BookScreensTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)

    init {
        // 男频 lists two books a page, so that its four books take two pages
        app.serverAnswers("config.example/app_home_config.json", File("stubs/data/config.example/app_home_config.json").readText()
            .replace("category=male&page=1&pageSize=20", "category=male&page=1&pageSize=2"))
    }

    @After
    fun leave() = app.leave()

    private fun shows(text: String) = app.shows(text)

    private fun openBookstore() {
        app.start()
        app.tap("书城")
    }

    @Test
    fun bookstoreShowsTheConfigSectionsWithTheirBooks() {
        openBookstore()
        // 明朝那些事儿 is only in 热门推荐, a section given by its api alone
        app.until { shows("热门推荐") && shows("三体广播剧") && shows("明朝那些事儿") }
        assertTrue(shows("新书速递"))
        app.tap("三体广播剧")
        // book 1's detail
        app.until { shows("第1集 三体广播剧") }
    }

    @Test
    fun aBannerOpensItsBooksDetail() {
        openBookstore()
        // banner 1's title is not its book's; the book is an audio book
        app.tap("三体广播剧 全新上线")
        app.until { shows("第1集 三体广播剧") }
        assertTrue(shows("播放") && !shows("开始阅读"))
    }

    @Test
    fun anApiBookReopensFromItsDetailAtTheSavedChapter() {
        openBookstore()
        app.tap("凡人修仙传")
        app.tap("开始阅读")
        app.tap("看广告进入")
        app.until { shows("1/3") }
        app.tap("下一章")
        app.tap("下一章")
        app.until { shows("3/3") }
        app.back()
        app.tap("开始阅读")
        app.until { shows("3/3") }
    }

    @Test
    fun aCrawledAudioChapterPlaysTheMediaItsPageNames() {
        openBookstore()
        app.tap("听书")
        app.tap("夜航船")
        // the chapters come from the book's page on m.i275.com
        app.tap("启航")
        app.tap("看广告进入")
        app.until { File(System.getProperty("standin.log")).readLines().any { "GET https://assets.example/audio/i275-7-1.mp3" in it } }
    }

    @Test
    fun categoryListsItsBooksOverTwoPages() {
        openBookstore()
        app.tap("男频")
        app.until { shows("男频小说") && shows("诛仙") }
        assertFalse(shows("热门推荐"))
        for (title in listOf("明朝那些事儿", "凡人修仙传")) assertTrue(title, shows(title))
    }

    @Test
    fun searchFindsByTitleAndAuthorAndSaysWhenNothingMatches() {
        openBookstore()
        app.tap("搜索书名或作者")
        app.until { shows("输入书名或作者开始搜索") }
        // The second "搜索" is the button (the first is the title).
        fun search(q: String, expect: String) {
            compose.onNode(hasSetTextAction()).performTextReplacement(q)
            compose.onAllNodesWithText("搜索")[1].performClick()
            app.until { shows(expect) }
        }
        search("  ", "请输入搜索内容")
        search("盗墓", "盗墓笔记")
        search("墨香铜臭", "天官赐福")
        assertTrue(shows("魔道祖师"))
        search("没有这本书", "没有找到相关书籍")
    }

    @Test
    fun detailListsTheEpisodesInOrder() {
        openBookstore()
        app.tap("男频")
        app.tap("明朝那些事儿")
        app.until { shows("第4集 明朝那些事儿") }
        for (n in 1..3) assertTrue(shows("第${n}集 明朝那些事儿"))
        val before = resolvedEpisodes().size
        app.tap("播放")
        app.tap("看广告进入")
        app.until { shows("《明朝那些事儿》 · 主播2号") }
        // "播放" plays the first episode
        assertEquals("201", resolvedEpisodes().drop(before).first())
    }
}
