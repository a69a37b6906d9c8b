package unnamed

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The audiobook player screen over the app's AudioPlayer, with the episodes AudioApi loads. */
@RunWith(RobolectricTestRunner::class)
// A phone tall enough for the whole player column.
@Config(application = Application::class, qualifiers = "w411dp-h840dp")
class PlaybackScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val player = AudioPlayer()

    @After
    fun tearDown() = player.release()

    @Test
    fun theSheetPreviousAndNextPickEpisodesInOrderAndTheSpeedCycles() {
        init(RuntimeEnvironment.getApplication())
        val book = BookSummary(1, "三体广播剧", author = "刘慈欣", narrator = "主播1号")
        val episodes = runBlocking { AudioApi().fetchBookDetail(book).episodes }
        val episode = mutableStateOf<Episode?>(episodes.first())
        val speed = mutableStateOf(1f)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        compose.mainClock.autoAdvance = false
        activity.setContent {
            PlaybackScreen(book, episode.value, episodes, false, null, false, speed.value, player,
                {}, {}, {}, { speed.value = it }, { episode.value = it }, {})
        }
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("第1集 三体广播剧").assertExists()
        compose.onNodeWithText("《三体广播剧》 · 主播1号").assertExists()

        // The directory lists the episodes in their order; a pick plays it and closes the sheet.
        compose.onNodeWithText("目录").performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("共3集").assertExists()
        compose.onNodeWithText("第3集 三体广播剧").performClick()
        compose.mainClock.advanceTimeBy(1000)
        assertEquals(103, episode.value?.id)
        compose.onNodeWithText("共3集").assertDoesNotExist()

        // Next at the last episode stays; previous goes back one, next forward one.
        compose.onNodeWithContentDescription("下一集").performClick()
        assertEquals(103, episode.value?.id)
        compose.onNodeWithContentDescription("上一集").performClick()
        compose.mainClock.advanceTimeBy(1000)
        assertEquals(102, episode.value?.id)
        compose.onNodeWithContentDescription("上一集").performClick()
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithContentDescription("下一集").performClick()
        compose.mainClock.advanceTimeBy(1000)
        assertEquals(102, episode.value?.id)

        // 1 -> 1.25 -> 1.5 -> 2 -> 1
        for ((label, next) in listOf("1倍速" to 1.25f, "1.25倍速" to 1.5f, "1.5倍速" to 2f, "2倍速" to 1f)) {
            compose.onNodeWithText(label).performClick()
            compose.mainClock.advanceTimeBy(1000)
            assertEquals(next, speed.value)
        }
    }
}
