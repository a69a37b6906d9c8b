package unnamed

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.priratra.chengziqipao.AppDriver
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.time.Duration

/**
 * The ad-free unlock dialog, opened in MainActivity's reader by its floating button, with the server's
 * delAd block (config.example/welfare/config.json: 8 ads for 86400 s without ads).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class AdFreeUnlockTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)

    @After
    fun leave() {
        app.leave()
        ATRewardVideoAd.watchToEnd = true
    }

    /** Lets the ad stand-in play (its callbacks come on the main looper) and the UI settle. */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.mainClock.advanceTimeBy(2000)
    }

    @Test
    fun adFreeUnlockCountsRewardedAdsAndRecordsThePeriod() {
        app.start()
        // Its floating button stands over the reader alone: 凡人修仙传 opens there behind its rewarded ad.
        assertFalse(app.shows("免广告"))
        app.tap("书城")
        app.tap("凡人修仙传")
        app.tap("开始阅读")
        app.tap("看广告进入")
        app.until { app.shows("收藏") && !app.shows("开始阅读") }
        app.tap("免广告")
        app.until { app.shows("进度：0/8,立即领取并永久生效") }

        app.tap("观看广告，立即解锁")
        app.until { app.shows("进度：1/8,立即领取并永久生效") }

        // Closed before its reward: not counted.
        ATRewardVideoAd.watchToEnd = false
        app.tap("观看广告，立即解锁")
        idle()
        assertTrue(app.shows("进度：1/8,立即领取并永久生效"))

        ATRewardVideoAd.watchToEnd = true
        for (watched in 2..7) {
            app.tap("观看广告，立即解锁")
            app.until { app.shows("进度：$watched/8,立即领取并永久生效") }
        }
        // The last one unlocks: the dialog and its floating button go.
        app.tap("观看广告，立即解锁")
        app.until { !app.shows("观看广告，立即解锁") && !app.shows("免广告") }
        val progress = ReaderAdUnlockSource.createProgress()
        assertTrue(progress.isUnlocked)
        assertEquals(8, progress.watchedAds)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("reader_ad_unlock", Context.MODE_PRIVATE)
        assertTrue(now() - prefs.getLong("unlocked_at", 0L) in 0L..10_000L)

        // Once the day has run out the period ends and the count starts again.
        prefs.edit().putLong("unlocked_at", now() - 86_401_000L).commit()
        assertFalse(ReaderAdUnlockSource.createProgress().isUnlocked)
        assertEquals(0, ReaderAdUnlockSource.createProgress().watchedAds)
    }
}
