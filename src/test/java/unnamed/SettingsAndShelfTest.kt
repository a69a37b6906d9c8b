package unnamed

import android.app.Application
import android.widget.TextView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.R
import com.priratra.chengziqipao.TextDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// plain Application until MyApplication is in the build
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class SettingsAndShelfTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun textPagesShowTheirText() {
        val actions = mutableListOf<Pair<String, String>>()
        var backs = 0
        var route by mutableStateOf<Pair<String, String>?>(null)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            val open = route
            if (open == null) settingsScreen { title, content -> actions += title to content; route = title to content }
            else showTextDetail(open.first, open.second) { backs++; route = null }
        }
        compose.onNodeWithText("隐私政策").performClick()
        compose.waitForIdle()
        assertEquals(listOf("隐私政策" to ""), actions)
        assertEquals(1, backs)
        // The route opened the text page with its extras; the page reads the bundled text.
        val intent = shadowOf(app).nextStartedActivity
        val page = Robolectric.buildActivity(TextDetailActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(app.assets.open("privacy_policy.txt").reader().readText(), page.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        // Any other title shows the content extra; back finishes the page.
        val other = Robolectric.buildActivity(TextDetailActivity::class.java,
            intent.putExtra("title", "公告").putExtra("content", "今日更新")).setup().get()
        assertEquals("今日更新", other.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        other.findViewById<android.view.View>(R.id.btn_back)!!.performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun shelfAndRecentOutliveTheStore() {
        init(app)
        val a = BookSummary(id = 1, title = "一")
        val b = BookSummary(id = 2, title = "二", author = "乙")
        BookshelfStore().apply { saveShelf(listOf(b, a)); saveRecentBooks(listOf(a)) }
        val restarted = BookshelfStore()
        assertEquals(listOf(b, a), restarted.loadShelfBooks())
        assertEquals(listOf(a), restarted.loadRecentBooks())
        restarted.saveShelf(restarted.loadShelfBooks().filter { it.id != 2 })
        assertEquals(listOf(a), BookshelfStore().loadShelfBooks())
        // An unreadable list reads as empty.
        LaunchPreferences().writePreference("bookshelf_books_v1", "{")
        assertEquals(emptyList<BookSummary>(), BookshelfStore().loadShelfBooks())
    }
}
