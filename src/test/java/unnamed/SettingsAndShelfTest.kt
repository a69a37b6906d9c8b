/*
 * Robolectric tests that drive the app through AppDriver on a Compose rule run by a
 * StandardTestDispatcher. The settings tests tap into the settings tab, and one of them rebuilds
 * TextDetailActivity from the intent that the privacy-policy tap started. The shelf test checks
 * that new BookshelfStore instances read back what earlier instances saved.
 */
package unnamed

import android.app.Application
import android.widget.TextView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.AppDriver
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.R
import com.priratra.chengziqipao.TextDetailActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsAndShelfTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A getter, so the Application is looked up at each use, not when the test instance is built.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val driver = AppDriver(compose)

    @After
    fun leave() = driver.leave()

    @Test
    fun textPagesShowTheirText() {
        driver.start()
        driver.tap("设置")
        driver.tap("隐私政策")
        // The route opened the text page with its extras and went back to the settings tab.
        driver.until { driver.shows("当前版本") }
        // Takes the next intent recorded by the shadow application, which is the one the
        // privacy-policy tap started.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("隐私政策" to "", intent.getStringExtra("title") to intent.getStringExtra("content"))
        // The page reads the bundled text.
        val page = Robolectric.buildActivity(TextDetailActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The page shows the bundled privacy_policy.txt asset in full, not the content extra.
        assertEquals(app.assets.open("privacy_policy.txt").reader().readText(), page.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        // Any other title shows the content extra; back finishes the page.
        val other = Robolectric.buildActivity(TextDetailActivity::class.java,
            intent.putExtra("title", "公告").putExtra("content", "今日更新")).setup().get()
        // putExtra changed that same intent, so this page has a title other than the privacy
        // policy's and shows the content extra as given.
        assertEquals("今日更新", other.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        other.findViewById<android.view.View>(R.id.btn_back)!!.performClick()
        // isFinishing confirms that the back click finished the page.
        assertTrue(other.isFinishing)
    }

    @Test
    fun settingsShowTheAppVersion() {
        driver.start()
        driver.tap("设置")
        driver.until { driver.shows("当前版本") }
        assertTrue(driver.shows("v1.0.0"))
    }

    // plain Application: no screen here
    @Config(application = Application::class)
    @Test
    fun shelfAndRecentOutliveTheStore() {
        init(app)
        val a = BookSummary(id = 1, title = "一")
        val b = BookSummary(id = 2, title = "二", author = "乙")
        BookshelfStore().apply { saveShelf(listOf(b, a)); saveRecentBooks(listOf(a)) }
        // This is a new instance, so the equal lists below come from what was saved, in the saved
        // order of b then a.
        val restarted = BookshelfStore()
        assertEquals(listOf(b, a), restarted.loadShelfBooks())
        assertEquals(listOf(a), restarted.loadRecentBooks())
        // A book is removed by saving the filtered list.
        restarted.saveShelf(restarted.loadShelfBooks().filter { it.id != 2 })
        assertEquals(listOf(a), BookshelfStore().loadShelfBooks())
        // An unreadable list reads as empty.
        LaunchPreferences().writePreference("bookshelf_books_v1", "{")
        // Malformed JSON under the shelf's key reads back as an empty list rather than as an
        // error.
        assertEquals(emptyList<BookSummary>(), BookshelfStore().loadShelfBooks())
    }
}
