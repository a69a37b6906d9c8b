/*
 * Starts the real app under Robolectric and checks what its start-up leaves behind. Each test
 * builds MainActivity, which sets off MyApplication's login, ad SDK set-up and config fetches
 * against the server. The test then polls with waitUntil until the asynchronous results appear in
 * SharedPreferences, in ShadowLog, in the server's request records or on screen. newProcess clears
 * MyApplication's static login flags before each test, because tests in one JVM share that static
 * state. The OtherChannel shadow swaps only the channel string, so one test can see how the
 * welfare configs handle a channel they don't list.
 */
package com.priratra.chengziqipao

import android.Manifest
import android.content.Context
import android.content.res.Resources
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.priratra.chengziqipao.api.manager.TokenManager
import com.priratra.chengziqipao.dialog.MainAdsDialogEnhanced
import com.priratra.chengziqipao.utils.AdDiagnosticsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowResources
import org.robolectric.shadows.ShadowToast
import unnamed.AdUnitIdResolver
import unnamed.TakuAdManager
import java.io.File

/** The start as the launcher makes it: the manifest's MyApplication, then MainActivity, with the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {
    /**
     * An empty rule launches no activity itself, but it lets onAllNodesWithText find Compose nodes
     * in the activities these tests build with Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * A getter, so every read asks ApplicationProvider again and gets the application of the test
     * that is running.
     */
    private val app: Context get() = ApplicationProvider.getApplicationContext()

    /**
     * Matches by substring against every message logged under the tag, so a partial text such as a
     * placementId suffix is enough.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    @Before
    fun newProcess() {
        // a started app is a new process: no login from an earlier test's app in this JVM
        MyApplication.setHasLoggedIn(false)
        MyApplication.setLoginInProgress(false)
    }

    @Test
    fun startLogsInWithTheDeviceIdInitialisesTheAdSdkAndReportsTheCloseOnLeaving() {
        // setup() takes MainActivity through create, start and resume. The login and SDK work it
        // starts runs on other threads, so nothing below is ready yet.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // This is the only wait before the next assertions. They read their values without
        // waiting, so they rely on the login, system info and interstitial preload being done by
        // the time this log line appears.
        waitUntil { logged("MyApplication", "已预加载激励视频广告，placementId: standin-rewarded") }
        assertEquals("810001", app.getSharedPreferences("user_info", 0).getString("user_uid", null))
        assertTrue(TokenManager.getInstance(app).token!!.isNotEmpty())
        // The cached ad id 7 and the 60 s page interstitial interval come from the system info
        // response, the same values AccountTest reads directly.
        assertEquals(7, MyApplication.getCachedAdId())
        assertEquals(60, AdConfig.getCurrentUserAdConfig().pageInterstitialInterval)
        assertTrue(TakuAdManager.getInstance().isInitialized())
        assertEquals("standin-app-id", AdUnitIdResolver.getAppId(app))
        assertTrue(logged("MyApplication", "已预加载插屏广告，placementId: standin-interstitial"))
        // the ANR monitor runs with its dump folder
        assertTrue(File(app.cacheDir, "tktp_anr").isDirectory)
        assertTrue(logged("VerbAnr", "verb anr monitoring started"))

        // Runs synchronously on the activity, so its log lines can be checked right away.
        AdDiagnosticsHelper.performFullDiagnostics(main.get())
        assertTrue(logged("AdDiagnostics", "激励视频广告位ID: standin-rewarded"))
        assertTrue(logged("AdDiagnostics", "SDK是否已初始化: true"))
        assertTrue(logged("AdDiagnostics", "=== 广告系统诊断完成 ==="))

        // The records file keeps every earlier closeApp report, so this test only compares the
        // count before and after.
        val closes = standInRecords("app_reports").count { "closeApp" in it }
        // a rotation recreates the activity, and the app goes on: no close is reported
        main.recreate()
        // A fixed real-time wait gives a wrongly sent close report time to reach the server;
        // waitUntil could not prove that nothing arrived.
        Thread.sleep(1000)
        assertEquals(closes, standInRecords("app_reports").count { "closeApp" in it })
        main.pause().stop().destroy()
        // The close is reported asynchronously after destroy, so the test waits for the count to
        // rise instead of asserting it at once.
        waitUntil { standInRecords("app_reports").count { "closeApp" in it } > closes }
    }

    @Test
    fun welfareConfigsAreFetchedAndCachedForTheGatesTabsAndFlashPack() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The gate values and the tab and flash pack values are cached in two separate preference
        // files, and the next wait needs keys from both.
        val gate = app.getSharedPreferences("welfare_webview_config", 0)
        val cache = app.getSharedPreferences("welfare_config_cache", 0)
        // the two configs come in on their own threads
        waitUntil { gate.contains("cached_tab4Adtimes") && gate.contains("cached_del_ad_num") && cache.getInt("maintab", 0) == 1 &&
            app.getSharedPreferences("app_prefs", 0).contains("pre_ad_skip_minutes") && app.getSharedPreferences("pre_ad_config", 0).contains("button_text") }
        // config.json, channel 1001: delAd copy and limits, tab4 gate, links (blank dropped), tabs
        assertEquals("解锁永久免广告特权", gate.getString("cached_del_ad_tittle", null))
        // The delAd limits cached from config.json: 8 ads and 600 as the time value.
        assertEquals(8, gate.getInt("cached_del_ad_num", 0))
        assertEquals(600, gate.getInt("cached_del_ad_time", 0))
        assertEquals(2, gate.getInt("cached_tab4Adtimes", 0))
        assertTrue(gate.getBoolean("cached_tab4Adopen", false))
        assertEquals("https://library.example/welfare/1", gate.getString("cached_welfare_url", null))
        assertNull(gate.getString("cached_welfare_url_2", null))
        assertEquals("https://library.example/welfare/3", gate.getString("cached_welfare_url_3", null))
        assertEquals("11011", gate.getString("cached_tab_visibility", null))
        // both configs write the flash pack (the last one in stands; FlashPackConfigTest has its rules)
        waitUntil { "\"preContentAdCount\":2" in cache.getString("flash_pack_config", "")!! }
        // welfare_config.json: skip window, ad texts for the pre-ad page
        assertEquals(20, app.getSharedPreferences("app_prefs", 0).getInt("pre_ad_skip_minutes", 0))
        assertEquals("看视频领福利", app.getSharedPreferences("pre_ad_config", 0).getString("button_text", null))
    }

    /** A build for a channel that the welfare configs don't list (strings.xml says 1001). */
    @Implements(Resources::class)
    class OtherChannel : ShadowResources() {
        /**
         * The real Resources being shadowed, used to answer every id other than the channel.
         */
        @RealObject private lateinit var res: Resources

        /**
         * Only R.string.channel is swapped. Any other string id goes through getText and then
         * toString, so it reads as the real value.
         */
        @Implementation
        fun getString(id: Int): String = if (id == R.string.channel) "3003" else res.getText(id).toString()
    }

    @Test
    @Config(shadows = [OtherChannel::class])
    fun aWelfareConfigWithoutTheAppsChannelLeavesTheGateDefaults() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val gate = app.getSharedPreferences("welfare_webview_config", 0)
        // Waits on the delAd count, which is still cached under a foreign channel, so the
        // channel-specific keys are then checked after the fetch has been handled.
        waitUntil { gate.contains("cached_del_ad_num") }
        assertEquals("3003", app.getString(R.string.channel))
        assertFalse(gate.contains("cached_tab4Adtimes"))
        assertFalse(gate.contains("cached_welfare_url_1"))
        assertFalse(gate.contains("cached_tab_visibility"))
    }

    @Test
    fun backTwiceWithinTwoSecondsLeavesOnceShowsTheToastAndTheNotificationPermissionIsAsked() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The shadow activity keeps the last permission request MainActivity made during setup,
        // with its request code and permission list.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(3078, asked.requestCode)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in asked.requestedPermissions)
        // from the main page (its tab bar shows)
        waitUntil(15) { compose.onAllNodesWithText("书架").fetchSemanticsNodes().isNotEmpty() }

        // The first press shows the toast and only arms the exit. The second press comes straight
        // after, inside the two-second window, so it finishes the activity.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun builtInSequenceCountsItsAdsInTheDialogAndCompletesOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // server status type 2: MainActivity opens the built-in sequence itself; a second one is driven here
        waitUntil(15) { ShadowDialog.getLatestDialog() is MainAdsDialogEnhanced }
        // Counts onComplete calls, so the final check can show the sequence completes exactly once
        // and not on every ad.
        var completed = 0
        // Opened over the dialog that MainActivity already showed, so getLatestDialog below
        // returns this new sequence's dialog.
        BuiltInAdManager(main).startRewardAdSequence(object : BuiltInAdManager.AdCompleteListener {
            override fun onComplete() { completed++ }
            override fun onAdFailed(reason: String) = Unit
        })
        val dialog = ShadowDialog.getLatestDialog() as MainAdsDialogEnhanced
        val watch = dialog.findViewById<Button>(R.id.sure)!!
        // One tap per ad. After the n-th ad the progress text must read n/3, and the n-th
        // cooldown-end log line must be there before tap n+1.
        for (n in 1..3) {
            // the dialog's and the manager's cooldowns (3 s each) both end before the next tap
            waitUntil { watch.isEnabled && ShadowLog.getLogsForTag("BuiltInAdManager").count { "按钮冷却结束" in it.msg } == n - 1 }
            watch.performClick()
            waitUntil { dialog.findViewById<android.widget.TextView>(R.id.progressText)!!.text.toString() == "$n/3" }
        }
        waitUntil { !dialog.isShowing && completed > 0 }
        // Waits a further 1.5 s of real time so that a late second onComplete would be counted
        // before the final assertion.
        val later = System.currentTimeMillis() + 1500
        waitUntil { System.currentTimeMillis() > later }
        assertEquals(1, completed)
    }
}
