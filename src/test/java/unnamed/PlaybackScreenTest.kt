package unnamed

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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

/** The audiobook player screen, opened from MainActivity by an episode played behind its ad gate. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class PlaybackScreenTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)

    @After
    fun leave() = app.leave()

    /** The episode the player shows (its title; the sheet is closed). */
    private fun playing() = listOf(1, 2, 3).filter { app.shows("第${it}集 三体广播剧") }

    /** The episodes whose media the app asked the stand-in for, in order. */

    /**
     * Taps [button] and waits until the app has played on to 第3集, for members (the server
     * answers 403): each stand-in clip lasts a second and at its end the app moves on to the next
     * episode by itself, so 第3集 is where the player comes to rest. Gives the episodes resolved.
     */
    private fun tapAndPlayOn(button: String): List<String> {
        val before = resolvedEpisodes().size
        app.tap(button)
        app.until { resolvedEpisodes().lastOrNull() == "103" && resolvedEpisodes().size > before && app.shows("该节目需要会员权限") }
        return resolvedEpisodes().drop(before)
    }

    @Test
    fun theSheetPreviousAndNextPickEpisodesInOrderAndTheSpeedCycles() {
        app.start()
        app.tap("书城")
        app.tap("三体广播剧")
        app.tap("第1集 三体广播剧")
        assertEquals(listOf("101", "102", "103"), tapAndPlayOn("看广告进入"))
        assertTrue(app.shows("《三体广播剧》 · 主播1号"))
        assertEquals(listOf(3), playing())

        // The directory lists the episodes in their order; a pick plays it and closes the sheet.
        app.tap("目录")
        app.until { app.shows("共3集") }
        assertEquals(listOf("102", "103"), tapAndPlayOn("第2集 三体广播剧"))
        assertFalse(app.shows("共3集"))

        // Next at the last episode stays; previous goes back one.
        val before = resolvedEpisodes().size
        app.tap("下一集")
        compose.mainClock.advanceTimeBy(2000)
        assertEquals(listOf(3), playing())
        assertEquals(before, resolvedEpisodes().size)
        assertEquals(listOf("102", "103"), tapAndPlayOn("上一集"))

        // 1 -> 1.25 -> 1.5 -> 2 -> 1
        for ((label, next) in listOf("1倍速" to "1.25倍速", "1.25倍速" to "1.5倍速", "1.5倍速" to "2倍速", "2倍速" to "1倍速")) {
            app.tap(label)
            assertTrue(next, app.shows(next))
        }
    }
}
