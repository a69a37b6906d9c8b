package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.speech.tts.TextToSpeech
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.priratra.chengziqipao.AppDriver
import com.priratra.chengziqipao.PlaybackControlReceiver
import com.priratra.chengziqipao.shared.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/**
 * Read-aloud from MainActivity: a text book's 听本章 opens ListenScreen on ReaderSettings (the
 * engine), with its notification (PlaybackControlReceiver) and the floating players on the
 * bookstore and the reader, with Robolectric's TextToSpeech and MediaPlayer. The online voice host
 * is not reachable here, so every segment goes through the local engine.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// a tall phone, so that the lazy lists compose every book
@Config(qualifiers = "w411dp-h1400dp")
class ListenTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val driver = AppDriver(compose)
    private val app: Context get() = RuntimeEnvironment.getApplication()
    // Three 150-character sentences per chapter: one segment each.
    private fun chapter(n: Int) = (1..3).joinToString("") { "第${n}章第${it}句" + "话".repeat(144) + "。" }
    private val players = mutableListOf<ShadowMediaPlayer>()
    // The texts played so far: each synthesized file holds its text (Robolectric's engine).
    private val played get() = players.mapNotNull { it.dataSource }.map { ReflectionHelpers.getField<String>(it, "dataSource") }
        .filter { it.endsWith(".audio") }.map { File(it).readText().trim() }

    init {
        // 凡人修仙传's three chapters (第一章 301 ...) as the chapter API serves them
        for (n in 1..3) driver.serverAnswers("books.example/api/chapters/30$n/content", "{\"id\": 30$n, \"content\": \"${chapter(n)}\"}")
    }

    @Before
    fun setUp() {
        // a new process: no TextToSpeech engine from an earlier test's app in this JVM
        ReflectionHelpers.setStaticField(ReaderSettings::class.java, "tts", null)
        ReflectionHelpers.setStaticField(ReaderSettings::class.java, "ttsReady", CompletableDeferred<Boolean>())
        VoiceSettingsHolder.resetSettings()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    @After
    fun tearDown() {
        ReaderSettings.stop(endSession = true)
        driver.leave()
    }

    private fun state() = VoiceSettingsHolder.settings

    /** From the main page: 凡人修仙传's detail, its reader behind the ad gate, back, then 听本章. */
    private fun openReadAloud() {
        driver.start()
        driver.tap("书城")
        driver.tap("凡人修仙传")
        driver.tap("开始阅读")
        driver.tap("看广告进入")
        driver.until { driver.shows("收藏") && !driver.shows("开始阅读") }
        driver.back()
        driver.tap("听本章")
        driver.until { driver.shows("看原文") }
    }

    /** Moves the clocks until [done]; the device's TextToSpeech engine is ready and synthesizes. */
    private fun runUntil(done: () -> Boolean) = driver.until(30) {
        ShadowTextToSpeech.getLastTextToSpeechInstance()?.let {
            shadowOf(it).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
            shadowOf(it).onInitListener.onInit(TextToSpeech.SUCCESS)
        }
        done()
    }

    private fun settle() {
        compose.mainClock.advanceTimeBy(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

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
        // 听本章 starts at 第一章 with no text yet, so the chapter is loaded first.
        openReadAloud()
        runUntil { state().index == 1 && played.size >= 4 }
        assertEquals((1..3).map { "第1章第${it}句" }, played.take(3).map { it.take(6) })
        assertTrue(played[3].startsWith("第2章第1句"))
        driver.until { driver.shows("第二章") }
        assertEquals(1, notifications().size)
        // After the last segment of the last chapter reading stops.
        runUntil { !state().isPlaying }
        assertEquals(9, played.size)
        assertEquals(2, state().index)
    }

    @Test
    fun aChapterSkippedPastDoesNotReplaceTheOneChosen() {
        openReadAloud()
        runUntil { played.isNotEmpty() }
        // 下一章 twice at once; 第二章 has no text, so its fetch ends last and must be dropped
        driver.serverAnswers("books.example/api/chapters/302/content", "{\"id\": 302, \"content\": \"\"}")
        ReaderSettings.skipTo(1)
        ReaderSettings.skipTo(2)
        runUntil { state().content.isNotEmpty() }
        repeat(3) { settle() }
        assertEquals("第三章", state().chapterTitle)
        assertTrue(state().content.startsWith("第3章"))
    }

    @Test
    fun controlsFromTheScreenAndTheNotification() {
        openReadAloud()
        runUntil { played.isNotEmpty() && state().position > 0 }
        compose.onNodeWithContentDescription("暂停").performScrollTo().performClick()
        assertFalse(state().isPlaying)
        settle()
        val paused = state().position
        settle()
        assertEquals(paused, state().position)
        compose.onNodeWithContentDescription("播放").performScrollTo().performClick()
        runUntil { state().position > paused }
        compose.onNodeWithContentDescription("下一章").performScrollTo().performClick()
        runUntil { state().chapterTitle == "第二章" && state().content.isNotEmpty() }
        compose.onNodeWithContentDescription("上一章").performScrollTo().performClick()
        assertEquals(0, state().index)

        // The notification's buttons, then commands it never sends: ignored.
        tap(R.id.tts_notification_play_pause)
        assertFalse(state().isPlaying)
        tap(R.id.tts_notification_play_pause)
        assertTrue(state().isPlaying)
        tap(R.id.tts_notification_next)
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
        openReadAloud()
        compose.onNodeWithText("精品男声").performScrollTo().performClick()
        driver.tap("温柔女声  女声")
        compose.onNodeWithText("1.0x").performScrollTo().performClick()
        driver.tap("1.5x")
        assertEquals("zh-CN-XiaoxiaoNeural", state().voiceId)
        assertTrue(driver.shows("温柔女声"))
        // A new start of the app (MyApplication's init) loads them again.
        VoiceSettingsHolder.resetSettings()
        init(app)
        assertEquals("zh-CN-XiaoxiaoNeural" to 1.5f, state().voiceId to state().speed)
        assertEquals("温柔女声", state().voiceName)
    }

    @Test
    fun floatingPlayersDragAndKeepTheirPlace() {
        openReadAloud()
        // back on the bookstore its player shows the reading, and over the reader the other one
        driver.back()
        driver.back()
        dragAndShowAgain("bookstore_listen_float_x") { driver.tap("书架"); driver.tap("书城") }
        driver.tap("凡人修仙传")
        driver.tap("开始阅读")
        driver.until { driver.shows("收藏") && !driver.shows("开始阅读") }
        dragAndShowAgain("reader_listen_float_x") { driver.back(); driver.tap("开始阅读") }
    }

    /** Drags the floating player shown; once [showAgain] composes it anew, it starts where it was left. */
    private fun dragAndShowAgain(key: String, showAgain: () -> Unit) {
        val player = "缩小悬浮窗"
        driver.until { driver.shows(player) }
        val before = compose.onNodeWithContentDescription(player).fetchSemanticsNode().positionInRoot
        compose.onNodeWithContentDescription(player).performTouchInput { swipe(center, center + Offset(-60f, -120f)) }
        compose.mainClock.advanceTimeBy(300)
        val after = compose.onNodeWithContentDescription(player).fetchSemanticsNode().positionInRoot
        assertNotEquals(before, after)
        assertTrue(PreferenceStore().readPreference(key) != null)
        showAgain()
        driver.until { driver.shows(player) }
        assertEquals(after, compose.onNodeWithContentDescription(player).fetchSemanticsNode().positionInRoot)
    }
}
