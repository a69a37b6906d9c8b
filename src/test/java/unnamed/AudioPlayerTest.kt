/*
 * Plays audio through AudioPlayer on a plain Application and reads the results from the ExoPlayer
 * it builds, taken from its private player field by reflection. setUp runs init(app) and
 * NotificationSetup.attach before each test, so the shadow NotificationManager can show the
 * playback notification. tearDown releases the player. The last test wires the player to Compose
 * state with bindPlayerCallbacks. It checks that a failed stream makes the selected episode
 * resolve again through AudioApi and play again, and that an episode that can't be resolved leaves
 * an error message instead.
 */
package unnamed

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.media3.exoplayer.ExoPlayer
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioPlayerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new test instance for each test, so each one gets its own AudioPlayer.
     */
    private val player = AudioPlayer()

    /** The ExoPlayer that play() built (private: what the code computes is read from it). */
    private fun exo() = AudioPlayer::class.java.getDeclaredField("player").let { it.isAccessible = true; it.get(player) as ExoPlayer? }

    /**
     * Takes the first notification the shadow NotificationManager holds, or null while none has
     * been posted.
     */
    private fun notification(): Notification? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.firstOrNull()

    @Before
    fun setUp() {
        init(app)
        NotificationSetup.attach(player)
    }

    @After
    fun tearDown() = player.release()

    @Test
    fun playsTheMediaToItsEndAtTheSpeedWithBookAndEpisodeInTheNotification() {
        var ended = 0
        player.onPlaybackEnded = { ended++ }
        // Metadata is set before play, so the notification can show the book and episode.
        player.updateMetadata("三体", "第1集", "https://images.example/cover/1.png")
        player.play("https://assets.example/audio/1.wav", mapOf("Referer" to "https://books.example/"))
        // Set after play and read back from the built ExoPlayer, so the speed reaches the running
        // player.
        player.setPlaybackSpeed(1.5f)
        assertEquals("https://assets.example/audio/1.wav", exo()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(1.5f, exo()!!.playbackParameters.speed)

        // Waits until the notification has a title, since it can be posted before its text is
        // filled in.
        waitUntil { notification()?.extras?.getCharSequence(Notification.EXTRA_TITLE) != null }
        val shown = notification()!!
        assertEquals("chengziqipao_playback_large_v3", shown.channelId)
        assertEquals("三体", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("第1集", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        waitUntil { ended == 1 }
        // The media lasts 1000 ms. seekTo below takes a negative position to 0 and keeps a
        // position inside the media as it is.
        assertEquals(1000L, player.duration)
        player.seekTo(-100)
        assertEquals(0L, player.currentPosition)
        player.seekTo(200)
        assertEquals(200L, player.currentPosition)
        player.stop()
        // stop() drops the ExoPlayer, so the private field reads null.
        assertEquals(null, exo())
    }

    @Test
    fun aMissingMediaFileReportsItsHttpStatus() {
        var error: Pair<Int, String>? = null
        player.onError = { code, msg -> error = code to msg }
        player.play("https://assets.example/missing/1.wav", emptyMap())
        waitUntil { error != null }
        // onError gets the HTTP status of the failed media request as its code.
        assertEquals(404, error!!.first)
        // a blank url leaves the player as it was
        player.play(" ", emptyMap())
        // The earlier player is still there after a blank URL.
        assertTrue(exo() != null)
    }

    @Test
    fun boundCallbacksCountTheEndAndAfterAnErrorReplayTheSelectedEpisodeOrSayItFailed() {
        val count = mutableStateOf(0)
        val episode = mutableStateOf<Episode?>(Episode(101, "第1集 三体广播剧"))
        val book = mutableStateOf<BookSummary?>(BookSummary(1, "三体广播剧"))
        val speed = mutableStateOf(1.25f)
        // Starts with an old error, so that its clearing shows the replay took place.
        val error = mutableStateOf<String?>("旧错误")
        // Returns a handle whose dispose() unbinds the callbacks and releases the player, as the
        // last checks show.
        val bound = bindPlayerCallbacks(player, count, CoroutineScope(Dispatchers.Main), episode, AudioApi(), book, speed, error)

        // a failing stream: the selected episode is resolved again (its media URL and headers) and played
        player.play("https://assets.example/missing/1.wav", emptyMap())
        waitUntil { error.value == null }
        // The replay plays the URL resolved for episode 101, at the speed held in the speed state.
        assertEquals("https://assets.example/audio/101.wav", exo()!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(1.25f, exo()!!.playbackParameters.speed)
        waitUntil { count.value == 1 }

        // a members-only episode (403) can't be resolved: the player says so
        episode.value = Episode(103, "第3集 三体广播剧")
        player.play("https://assets.example/missing/1.wav", emptyMap())
        waitUntil { error.value != null }
        assertEquals("音频播放失败，请尝试重新播放", error.value)

        bound.dispose()
        assertEquals(null, player.onPlaybackEnded)
        // After dispose, onPlaybackEnded is null and no ExoPlayer is left.
        assertEquals(null, exo())
    }
}
