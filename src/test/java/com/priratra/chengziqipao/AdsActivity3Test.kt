/*
 * Starts AdsActivity3 through Robolectric after giving the app its context, initialising the ad
 * manager and loading AdConfig from server-style JSON, then taps its button through a run of
 * rewarded ads. It checks three things. The progress bar counts only ads watched to the end. The
 * button is disabled, and ignores taps, for its 3 s cooldown. Reaching numberOfAds starts
 * MainActivity with the interstitial flag, finishes the page and stores the watch time in
 * app_prefs. The main looper is advanced by hand, so each wait is chosen against that 3 s
 * cooldown.
 */
package com.priratra.chengziqipao

import android.app.Application
import android.content.Context
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.Gson
import com.priratra.chengziqipao.api.model.AdConfigData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AdManagerFactory
import unnamed.init
import java.time.Duration
import unnamed.AdConfig as AdUnitIds

/** The pre-ad page as an Activity, started as the system would start it, over the ad SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsActivity3Test {
    private val app = RuntimeEnvironment.getApplication()
    private val ads = AdManagerFactory.create()

    @Before
    fun setUp() {
        init(app)
        ads.initialize(app, AdUnitIds("app-1", "key-1", "rv-1", "in-1", "bn-1"))
        // The server's external mode: two ads, a 3 s button cooldown, the interstitial after each.
        AdConfig.updateFromServer(Gson().fromJson(
            """{"statusType":3,"numberOfAds":2,"buttonCooldown":3,"combineInterstitial":1,
                "buttonSettings":[{"enabled":1,"button1Text":"看广告"},{"enabled":1,"button1Text":"看视频领福利"}]}""",
            AdConfigData::class.java,
        ))
    }

    @After
    fun tearDown() {
        ads.destroy()
        // Restores the static switch the test turns off, so later tests watch ads to the end.
        ATRewardVideoAd.watchToEnd = true
    }

    /**
     * The step length varies here because the button's cooldown timing is what the test measures.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun countsAdsCoolsItsButtonDownAndLeavesToMainWhenDone() {
        val activity = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        idle(1)
        val button = activity.findViewById<LinearLayout>(R.id.button)!!
        val bar = activity.findViewById<ProgressBar>(R.id.progress_bar_external_bar)!!
        assertEquals("看视频领福利", activity.findViewById<TextView>(R.id.button_text)!!.text.toString())
        // max follows numberOfAds, 2 in the config, and progress starts at 0.
        assertEquals(2 to 0, bar.max to bar.progress)

        button.performClick()
        // Two seconds let the first ad finish; progress reaches 1 and the cooldown begins.
        idle(2)
        assertEquals(1, bar.progress)
        // Cooling down: the button is off and a tap is ignored until the 3 s have passed.
        assertFalse(button.isEnabled)
        // This tap lands inside the cooldown; three more seconds pass the 3 s limit, with progress
        // still 1 and the button on again.
        button.performClick()
        idle(3)
        assertEquals(1, bar.progress)
        assertTrue(button.isEnabled)

        // Closed before its reward: not counted.
        ATRewardVideoAd.watchToEnd = false
        button.performClick()
        // Five seconds cover the early-closed ad; since it was not counted, the page must stay
        // open.
        idle(5)
        assertEquals(1, bar.progress)
        assertFalse(activity.isFinishing)

        ATRewardVideoAd.watchToEnd = true
        // The second counted ad reaches numberOfAds, so the page hands over to MainActivity.
        button.performClick()
        idle(3)
        assertEquals(2, bar.progress)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The extra is expected true with combineInterstitial set to 1 in the config.
        assertTrue(next.getBooleanExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", false))
        assertTrue(activity.isFinishing)
        // Read with a default of 0, so any positive value proves a time was written.
        val watchedAt = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("last_watched_pre_ad_time", 0L)
        assertTrue(watchedAt > 0L)
    }
}
