package com.priratra.chengziqipao

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import unnamed.AdPositionConfig
import unnamed.TakuAdManager
import java.io.File

/**
 * Drives the app as the launcher starts it (MyApplication, MainActivity, the stand-in server)
 * through its screens. The test's rule is `createEmptyComposeRule(StandardTestDispatcher())`, so
 * the app's coroutines queue on the test clock and run on the main thread, as on a device; the
 * clock is moved by hand (the mini player's cover turns for ever).
 */
class AppDriver(val compose: ComposeTestRule) {
    lateinit var app: ActivityController<MainActivity>
    private val overlay = File(System.getProperty("standin.overlay"))

    /**
     * Until [leave], the stand-in answers [hostPath] ("host/path") with [body] instead of its data
     * file. The compose rule starts MyApplication, which fetches its configs, so a test class calls
     * this as it is made (init), before its rules run.
     */
    fun serverAnswers(hostPath: String, body: String) =
        File(overlay, hostPath).apply { parentFile.mkdirs() }.writeText(body)

    /**
     * Forgets the ad state that statics keep (an ad on screen, the user ad config and the started
     * interstitial timer), as a new process does; called before MyApplication starts, as [serverAnswers].
     */
    fun forgetAds() {
        TakuAdManager.getInstance().releaseAllAds()
        InterstitialAdManager.getInstance().stop()
        AdConfig.setCurrentUserAdConfig(null)
        AdPositionConfig.getInstance().setUserAdConfig(null)
    }

    fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() ||
        compose.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()

    fun until(seconds: Int = 15, done: () -> Boolean) =
        waitUntil(seconds) { compose.mainClock.advanceTimeBy(100); done() }

    fun tap(text: String) {
        until { shows(text) }
        val byText = compose.onAllNodesWithText(text)
        (if (byText.fetchSemanticsNodes().isNotEmpty()) byText[0] else compose.onAllNodesWithContentDescription(text)[0]).performClick()
        compose.mainClock.advanceTimeBy(300)
    }

    fun back() {
        app.get().onBackPressedDispatcher.onBackPressed()
        compose.mainClock.advanceTimeBy(300)
    }

    /** A new process: MainActivity starts; nothing waited for. */
    fun launch() {
        MyApplication.setHasLoggedIn(false)
        MyApplication.setLoginInProgress(false)
        // a new process holds no books an earlier test unlocked by an ad (kept in memory for a run of the app)
        org.robolectric.util.ReflectionHelpers.getStaticField<MutableSet<Int>>(Class.forName("unnamed.AppScaffoldKt"), "adUnlockedBooks").clear()
        compose.mainClock.autoAdvance = false
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Launches and waits for the main page with the server's tabs (main tab 书架, no 福利). */
    fun start() {
        launch()
        // 1.5 s after the main page came up with 福利 among its tabs (before the server's config is
        // in), the welfare page opens by itself once; back returns from it
        until { shows("解锁福利页") || shows("书架还是空的，去书城看看吧") && !shows("福利") }
        compose.mainClock.advanceTimeBy(2000)
        if (shows("解锁福利页")) back()
        until { shows("书架还是空的，去书城看看吧") && !shows("福利") }
    }

    /** Ends the activity and the server's overlay; a test's @After. */
    fun leave() {
        overlay.deleteRecursively()
        if (this::app.isInitialized) app.pause().stop().destroy()
    }
}
