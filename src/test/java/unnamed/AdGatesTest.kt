package unnamed

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.Gson
import com.priratra.chengziqipao.BuiltInAdManager
import com.priratra.chengziqipao.InterstitialAdManager
import com.priratra.chengziqipao.api.model.SystemInfoResponse
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.priratra.chengziqipao.AdConfig as ServerAdConfig
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The Compose ad gates over the ad layer and its SDK stand-in, driven through their screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdGatesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val ads = AdManagerFactory.create()
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        init(app)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        setActivity(activity)
        ads.initialize(app, AdConfig("app-1", "key-1", "rv-1", "in-1", "bn-1"))
        compose.mainClock.autoAdvance = false
    }

    @After
    fun tearDown() {
        ads.destroy()
        ATRewardVideoAd.watchToEnd = true
    }

    @Test
    // Instrumented, so its wall-clock cooldown reads the test's clock.
    @Config(instrumentedPackages = ["com.priratra.chengziqipao.InterstitialAdManager"])
    fun timedInterstitialShowsAfterItsIntervalAndNotWhileAnotherAdShows() {
        // The server's global timed interstitial: every 30 s, whatever the page.
        ServerAdConfig.setCurrentUserAdConfig(Gson().fromJson("""{"globalInterstitialAd":1,"globalInterstitialInterval":30}""",
            SystemInfoResponse.UserAdConfig::class.java))
        val timer = InterstitialAdManager.getInstance()
        val showing = { TakuAdManager.getInstance().isInterstitialReady() }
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
