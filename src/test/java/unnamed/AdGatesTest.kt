package unnamed

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.Gson
import com.priratra.chengziqipao.AppDriver
import com.priratra.chengziqipao.BuiltInAdManager
import com.priratra.chengziqipao.InterstitialAdManager
import com.priratra.chengziqipao.api.model.SystemInfoResponse
import com.priratra.chengziqipao.adReports
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.priratra.chengziqipao.AdConfig as ServerAdConfig
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The Compose ad gates over the ad layer and its SDK stand-in, driven through their screens; the
 * reader's interstitials from MainActivity, where the server's system info allows them (clickNovel).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class AdGatesTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val driver = AppDriver(compose)

    // Before the compose rule starts MyApplication, which fetches the system info: a new process's
    // ad state, and the clickNovel-off test's own system info.
    @get:Rule(order = 0)
    val newProcess = object : TestWatcher() {
        override fun starting(description: Description) {
            driver.forgetAds()
            if (description.methodName.endsWith("ClickNovelOff")) driver.serverAnswers("books.example/api/system/info",
                File("stubs/data/books.example/api/system/info").readText().replace("\"clickNovel\": 1", "\"clickNovel\": 0"))
        }
    }

    private val ads = AdManagerFactory.create()
    private lateinit var activity: ComponentActivity

    /** The timed interstitial's own start: a plain Application and an activity, the ad layer set up by hand. */
    private fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        init(app)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        setActivity(activity)
        ads.initialize(app, AdConfig("app-1", "key-1", "rv-1", "in-1", "bn-1"))
        compose.mainClock.autoAdvance = false
    }

    @After
    fun tearDown() {
        driver.leave()
        if (this::activity.isInitialized) ads.destroy()
        ATRewardVideoAd.watchToEnd = true
    }

    /** From the bookstore, 凡人修仙传's 开始阅读 opens the reader behind its rewarded ad. */
    private fun openTheReader() {
        driver.start()
        // the interstitial positions come with the system info, which the timer takes up at its start
        driver.until { AdPositionConfig.getInstance().isPageAllowed("home") }
        driver.tap("书城")
        driver.tap("凡人修仙传")
        driver.tap("开始阅读")
        driver.tap("看广告进入")
        driver.until { driver.shows("收藏") && !driver.shows("开始阅读") }
    }

    @Test
    fun openingANovelInTheReaderAndLeavingItEachShowAnInterstitial() {
        val entered = adReports("INTER_IN_READ", 4)
        val left = adReports("INTER_OUT_READ", 1)
        openTheReader()
        // shown over the reader, closed a second later
        driver.until { adReports("INTER_IN_READ", 4) == entered + 1 }
        driver.back()
        driver.until { driver.shows("开始阅读") && adReports("INTER_OUT_READ", 1) == left + 1 }
    }

    @Test
    fun noReaderInterstitialWithClickNovelOff() {
        val showing = { TakuAdManager.getInstance().isInterstitialShowing() }
        openTheReader()
        assertFalse(showing())
        driver.back()
        assertFalse(showing())
        driver.until { driver.shows("开始阅读") }
    }

    @Test
    // A plain Application, and instrumented, so its wall-clock cooldown reads the test's clock.
    @Config(application = Application::class, instrumentedPackages = ["com.priratra.chengziqipao.InterstitialAdManager"])
    fun timedInterstitialShowsAfterItsIntervalAndNotWhileAnotherAdShows() {
        setUp()
        // The server's global timed interstitial: every 30 s, whatever the page.
        ServerAdConfig.setCurrentUserAdConfig(Gson().fromJson("""{"globalInterstitialAd":1,"globalInterstitialInterval":30}""",
            SystemInfoResponse.UserAdConfig::class.java))
        val timer = InterstitialAdManager.getInstance()
        val showing = { TakuAdManager.getInstance().isInterstitialShowing() }
        val looper = shadowOf(Looper.getMainLooper())
        try {
            timer.start(activity)
            looper.idleFor(Duration.ofSeconds(29))
            assertFalse(showing())
            looper.idleFor(Duration.ofSeconds(1))
            assertTrue(showing())
            // Closed after 1 s; the next one is due 30 s later, while the built-in reward dialog shows.
            looper.idleFor(Duration.ofSeconds(10))
            BuiltInAdManager(activity).startRewardAdSequence(object : BuiltInAdManager.AdCompleteListener {
                override fun onComplete() = Unit
                override fun onAdFailed(reason: String) = Unit
            })
            looper.idleFor(Duration.ofSeconds(21))
            assertTrue(BuiltInAdManager.isDialogShowing())
            assertFalse(showing())
            // Skipped, not dropped: one interval after the dialog has gone, the next one shows.
            ShadowDialog.getLatestDialog().dismiss()
            looper.idleFor(Duration.ofSeconds(30))
            assertTrue(showing())
        } finally {
            timer.stop()
            ServerAdConfig.setCurrentUserAdConfig(null)
        }
    }
}
