package unnamed

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The book screens composed with the app's AudioApi against the stand-in server (stubs/server
// BooksApi, data stubs/data/books.example/books/catalog.json), until the shell joins them.
// a tall screen, so that the lazy lists compose every section and episode
@Config(application = Application::class, qualifiers = "w360dp-h3000dp")
@RunWith(RobolectricTestRunner::class)
class BookScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var api: AudioApi

    @Before
    fun setUp() {
        init(ApplicationProvider.getApplicationContext<Application>())
        api = AudioApi()
    }

    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent(content = content)
    }

    private fun SemanticsNodeInteractionsProvider.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun bookstoreShowsTheConfigSectionsWithTheirBooks() {
        val opened = mutableListOf<BookSummary>()
        show { BookstoreScreen(api, { opened += it }, { _, _ -> }, {}, {}, UserBehaviorTracker.getInstance()) }
        waitUntil { compose.shows("热门推荐") && compose.shows("三体广播剧") }
        assertEquals(true, compose.shows("新书速递"))
        compose.onAllNodesWithText("三体广播剧")[0].performClick()
        assertEquals(1, opened.single().id)
    }

    @Test
    fun categoryListsItsBooksOverTwoPages() {
        show { CategoryListScreen(api, "男频", "/api/books?category=male&page=1&pageSize=2", {}, {}) }
        waitUntil { compose.shows("诛仙") }
        for (title in listOf("明朝那些事儿", "凡人修仙传")) assertEquals(true, compose.shows(title))
    }

    @Test
    fun searchFindsByTitleAndAuthorAndSaysWhenNothingMatches() {
        show { searchScreen(api, {}, {}) }
        // The second "搜索" is the button (the first is the title).
        fun search(q: String, expect: String) {
            compose.onNode(hasSetTextAction()).performTextReplacement(q)
            compose.onAllNodesWithText("搜索")[1].performClick()
            waitUntil { compose.shows(expect) }
        }
        search("  ", "请输入搜索内容")
        search("盗墓", "盗墓笔记")
        search("墨香铜臭", "天官赐福")
        assertEquals(true, compose.shows("魔道祖师"))
        search("没有这本书", "没有找到相关书籍")
    }

    @Test
    fun detailListsTheEpisodesInOrder() {
        val played = mutableListOf<String>()
        show { AudioBookDetail(api, 2, false, {}, {}, { _, e -> played += e.title }, { _, e -> played += e.title }) }
        waitUntil { compose.shows("第4集 明朝那些事儿") }
        for (n in 1..3) assertEquals(true, compose.shows("第${n}集 明朝那些事儿"))
        compose.onNodeWithText("播放").performClick()
        assertEquals(listOf("第1集 明朝那些事儿"), played)
    }
}
