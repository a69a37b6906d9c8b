/*
 * Exercises the ad manager from AdManagerFactory.create() under Robolectric. Each test initialises
 * it with fixed unit ids and lets the main looper run so loads complete. It then shows a rewarded,
 * interstitial or banner ad and checks the callbacks and what reached AdBehaviorReporter. The
 * RecordingReporter shadow turns each report into one string in a shared static list, which setUp
 * clears. tearDown destroys the manager and restores the static ATRewardVideoAd.watchToEnd, so
 * neither carries into the next test.
 */
package com.priratra.chengziqipao

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerView
import com.anythink.rewardvideo.api.ATRewardVideoAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import unnamed.AdConfig
import unnamed.AdManagerFactory
import unnamed.BannerManager
import unnamed.setActivity
import unnamed.TakuAdManager
import java.time.Duration

/**
 * The ad layer as the app gets it from AdManagerFactory, over the ad SDK stand-in. A plain
 * Application hosts it: the manifest's MyApplication would also log in and fetch the configs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(
    application = Application::class,
    shadows = [AdManagerTest.RecordingReporter::class],
    instrumentedPackages = ["com.priratra.chengziqipao.AdBehaviorReporter"],
)
class AdManagerTest {
    /** Records what reaches AdBehaviorReporter: ad type, behaviour, placement, eCPM. */
    @Implements(AdBehaviorReporter::class)
    class RecordingReporter {
        companion object {
            /**
             * Lives in the companion so the static shadow method can append to it; it outlives
             * each test, which is why setUp clears it first.
             */
            val reports = mutableListOf<String>()

            @JvmStatic
            @Implementation
            fun reportAdBehavior(
                adType: Int, behaviorType: Int, groupId: String?, requestId: String?, adUniqueId: String?,
                placementId: String?, adSource: String?, secondPrice: Double, scenarioName: String?,
                isDeveloperTest: Boolean, daySpeed: Int, pieceSpeed: Int, adTrigger: String?,
            ) {
                // Keeps only ad type, behaviour, placement, second price and scenario, so a call
                // with 1, 1, "rv-1", 12.5 and "REWARDED_READER" becomes "1/1 rv-1 12.5
                // REWARDED_READER".
                reports += "$adType/$behaviorType $placementId $secondPrice $scenarioName"
            }
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test object for each test, so create() runs once per test.
     */
    private val ads = AdManagerFactory.create()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        RecordingReporter.reports.clear()
        // setup() takes the activity through its lifecycle to resumed; it is handed to setActivity
        // before the manager is initialised.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        setActivity(activity)
        // As the app does once system info arrives: application context and the server's ids.
        ads.initialize(app, AdConfig("app-1", "key-1", "rv-1", "in-1", "bn-1"))
    }

    @After
    fun tearDown() {
        ads.destroy()
        // The rewarded test switches this static off; setting it back keeps later tests watching
        // ads to the end.
        ATRewardVideoAd.watchToEnd = true
    }

    /**
     * Runs two seconds of queued main-looper work, the time these tests allow for every load or
     * show to call back.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun rewardedAdCompletesOnlyAfterTheReward() {
        assertTrue(TakuAdManager.getInstance().isInitialized)
        // Right after initialisation no rewarded ad is ready; readiness comes only once the looper
        // runs the load.
        assertFalse(ads.isRewardAdReady)
        idle()
        assertTrue(ads.isRewardAdReady)

        var completed = 0
        var closed = 0
        // The first lambda counts rewarded completions, the second early closes; a full watch must
        // bump only the first.
        ads.showRewardedAd("REWARDED_READER", { completed++ }, { closed++ })
        idle()
        assertEquals(1 to 0, completed to closed)
        // A full watch yields three reports for the same placement, price and scenario, with
        // behaviours 1, 2 and 4 in that order.
        assertEquals(
            listOf(
                "1/1 rv-1 12.5 REWARDED_READER",
                "1/2 rv-1 12.5 REWARDED_READER",
                "1/4 rv-1 12.5 REWARDED_READER",
            ),
            RecordingReporter.reports,
        )

        // The refill after the show made the next ad ready; this viewer closes it early.
        assertTrue(ads.isRewardAdReady)
        // Makes the next show close before its reward.
        ATRewardVideoAd.watchToEnd = false
        ads.showRewardedAd("REWARDED_READER", { completed++ }, { closed++ })
        idle()
        // The early close calls only the close callback, and its last report carries behaviour 3.
        assertEquals(1 to 1, completed to closed)
        assertEquals("1/3 rv-1 12.5 REWARDED_READER", RecordingReporter.reports.last())
    }

    @Test
    fun interstitialShowsInTheActivityAndReportsClosed() {
        val closed = mutableListOf<String>()
        // The listener goes on the shared TakuAdManager instance, where interstitial closes are
        // reported, not on ads.
        TakuAdManager.getInstance().setInterstitialListener(object : TakuAdManager.InterstitialAdListener {
            override fun onAdLoaded() {}
            override fun onAdShow(placementId: String) {}
            override fun onAdClicked(placementId: String) {}
            override fun onAdClosed(placementId: String) { closed += placementId }
            override fun onAdLoadFailed(placementId: String, error: String) {}
        })
        ads.showInterstitialAd() // nothing cached yet: this one loads
        idle()
        assertEquals(emptyList<String>(), closed)
        // This call finds the interstitial the first call loaded and shows it; its close arrives
        // with placement in-1 and scenario INTER_MAIN.
        ads.showInterstitialAd()
        idle()
        assertEquals(listOf("in-1"), closed)
        assertEquals("4/4 in-1 8.0 INTER_MAIN", RecordingReporter.reports.last())
    }

    @Test
    fun bannerLoadsIntoTheContainerAndIsDestroyed() {
        val container = FrameLayout(activity)
        // After the looper runs, the container's first child is the loaded ATBannerView.
        ads.showBannerAd(container)
        idle()
        val banner = container.getChildAt(0) as ATBannerView
        assertEquals(View.VISIBLE, banner.visibility)
        // The click adds the third report; behaviours 1, 2 and 5 are expected for bn-1 at price
        // 3.0.
        banner.performClick()
        assertEquals(
            listOf("7/1 bn-1 3.0 BANNER_READ_BOTTOM", "7/2 bn-1 3.0 BANNER_READ_BOTTOM", "7/5 bn-1 3.0 BANNER_READ_BOTTOM"),
            RecordingReporter.reports,
        )

        // After destroy no loaded banner may remain selectable; tearDown calls destroy once more
        // on the already destroyed manager.
        ads.destroy()
        assertNull(BannerManager.getInstance().selectLoadedBanner())
    }
}
