package unnamed

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.PlaybackControlReceiver
import com.priratra.chengziqipao.shared.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/**
 * Read-aloud: ReaderSettings (the engine) behind ListenScreen, the floating players and
 * PlaybackControlReceiver, with Robolectric's TextToSpeech and MediaPlayer. The online voice host
 * is not reachable here, so every segment goes through the local engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val book = BookSummary(id = 7, title = "听书测试")
    // Three 150-character sentences per chapter: one segment each.
    private fun chapter(n: Int) = (1..3).joinToString("") { "第${n}章第${it}句" + "话".repeat(144) + "。" }
    private val episodes = (1..3).map { Episode(id = 0, title = "第${it}章", content = chapter(it)) }
    private val players = mutableListOf<ShadowMediaPlayer>()
    // The texts played so far: each synthesized file holds its text (Robolectric's engine).
    private val played get() = players.map { File(ReflectionHelpers.getField<String>(it.dataSource, "dataSource")).readText().trim() }

    @Before
    fun setUp() {
        init(app)
        // a new process: no TextToSpeech engine from an earlier test's app in this JVM
        ReflectionHelpers.setStaticField(ReaderSettings::class.java, "tts", null)
        ReflectionHelpers.setStaticField(ReaderSettings::class.java, "ttsReady", CompletableDeferred<Boolean>())
        VoiceSettingsHolder.resetSettings()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    @After
    fun tearDown() = ReaderSettings.stop(endSession = true)

    private fun state() = VoiceSettingsHolder.settings

    /** Runs the main looper (fake time) until [done]; the device's TextToSpeech engine is ready and synthesizes. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out at ${state().index}/${state().position}, played ${played.size}", System.currentTimeMillis() < end)
            ShadowTextToSpeech.getLastTextToSpeechInstance()?.let {
                shadowOf(it).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
                shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun show(content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().also { it.get().setContent(content = content) }

    private fun command(name: String) {
        app.sendBroadcast(Intent("com.priratra.chengziqipao.TTS_PLAYBACK_ACTION").setClass(app, PlaybackControlReceiver::class.java).putExtra("command", name))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(id: Int) {
        notifications().single().bigContentView.apply(app, FrameLayout(app)).findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun readsSegmentsInOrderThenTheNextChapter() {
        show { ListenScreen(onBack = {}, onReadOriginal = { _, _, _ -> }) }
        // As the reader starts it: no text yet, so the chapter is loaded first.
        ReaderSettings.open(book, episodes.take(2), 0, "", 0)
        runUntil { state().index == 1 && played.size >= 4 }
        assertEquals((1..3).map { "第1章第${it}句" }, played.take(3).map { it.take(6) })
        assertTrue(played[3].startsWith("第2章第1句"))
        rule.onNodeWithText("第2章").assertExists()
        assertEquals(1, notifications().size)
        // After the last segment of the last chapter reading stops.
        runUntil { !state().isPlaying }
        assertEquals(6, played.size)
        assertEquals(1, state().index)
    }

    @Test
    fun controlsFromTheScreenAndTheNotification() {
        show { ListenScreen(onBack = {}, onReadOriginal = { _, _, _ -> }) }
        ReaderSettings.open(book, episodes, 1, episodes[1].content!!, 0)
        runUntil { played.isNotEmpty() && state().position > 0 }
        rule.onNodeWithContentDescription("暂停").performScrollTo().performClick()
        assertFalse(state().isPlaying)
        settle()
        val paused = state().position
        settle()
        assertEquals(paused, state().position)
        rule.onNodeWithContentDescription("播放").performScrollTo().performClick()
        runUntil { state().position > paused }
        rule.onNodeWithContentDescription("下一章").performScrollTo().performClick()
        runUntil { state().chapterTitle == "第3章" && state().content.isNotEmpty() }
        rule.onNodeWithContentDescription("上一章").performScrollTo().performClick()
        assertEquals(1, state().index)

        // The notification's buttons, then commands it never sends: ignored.
        tap(R.id.tts_notification_play_pause)
        assertFalse(state().isPlaying)
        tap(R.id.tts_notification_play_pause)
        assertTrue(state().isPlaying)
        tap(R.id.tts_notification_next)
        assertEquals(2, state().index)
        tap(R.id.tts_notification_next)
        assertEquals(2, state().index)
        tap(R.id.tts_notification_previous)
        assertEquals(1, state().index)
        command("rewind")
        assertEquals(1 to true, state().index to state().isPlaying)
        // Swiping the notification away stops reading.
        notifications().single().deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(state().isLoaded || state().isPlaying)
        assertEquals(0, notifications().size)
    }

    @Test
    fun voiceAndSpeedAreChosenAndKept() {
        show { ListenScreen(onBack = {}, onReadOriginal = { _, _, _ -> }) }
        rule.onNodeWithText("精品男声").performScrollTo().performClick()
        rule.onNodeWithText("温柔女声  女声").performClick()
        rule.onNodeWithText("1.0x").performScrollTo().performClick()
        rule.onNodeWithText("1.5x").performClick()
        assertEquals("zh-CN-XiaoxiaoNeural", state().voiceId)
        rule.onNodeWithText("温柔女声").assertExists()
        // A new start of the app loads them again.
        VoiceSettingsHolder.resetSettings()
        ReaderSettings.loadSettings()
        assertEquals("zh-CN-XiaoxiaoNeural" to 1.5f, state().voiceId to state().speed)
        assertEquals("温柔女声", state().voiceName)
    }

    @Test
    fun floatingPlayersDragAndKeepTheirPlace() {
        VoiceSettingsHolder.setSettings(EpisodeListState(isLoaded = true, summary = book))
        for ((key, player) in listOf<Pair<String, @Composable () -> Unit>>(
            "bookstore_listen_float_x" to { BookstoreFloatingListenPlayer(collapsed = false, onExpand = {}, onPlayerClick = {}) },
            "reader_listen_float_x" to { DraggableFloatingListenPlayer(onClick = {}) },
        )) {
            val shown = show(player)
            val before = rule.onNodeWithContentDescription("播放").fetchSemanticsNode().positionInRoot
            rule.onNodeWithContentDescription("播放").performTouchInput { swipe(center, center + Offset(-60f, -120f)) }
            rule.waitForIdle()
            val after = rule.onNodeWithContentDescription("播放").fetchSemanticsNode().positionInRoot
            assertNotEquals(before, after)
            assertTrue(PreferenceStore().readPreference(key) != null)
            shown.pause().stop().destroy()
            // Shown again, it starts where it was left.
            val again = show(player)
            assertEquals(after, rule.onNodeWithContentDescription("播放").fetchSemanticsNode().positionInRoot)
            again.pause().stop().destroy()
        }
    }
}
