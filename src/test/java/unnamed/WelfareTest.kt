package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.priratra.chengziqipao.AppDriver
import com.priratra.chengziqipao.ReaderActivity
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The welfare tab from MainActivity: its ad gate, its preloaded and reused WebView, and the page's
 * bridge; and the 穿书 tab's ad button. The server's welfare config shows every tab here (福利 too).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h1400dp")
class WelfareTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val app = AppDriver(compose)
    private val book = """{"book":{"bookName":"青云剑","href":"https://www.tushumi.cc/info-101.html","cover":"https://www.tushumi.cc/cover/101.jpg"}}"""

    init {
        app.serverAnswers("config.example/welfare/config.json", File("stubs/data/config.example/welfare/config.json").readText()
            .replace("\"tab\": \"1,1,0,1,1\"", "\"tab\": \"1,1,1,1,1\""))
    }

    @After
    fun leave() {
        app.leave()
        // the process ends: no WebView stays preloaded or cached
        UrlRouter.instance.takeCachedWebView()
    }

    // Lets the app run for a while on the test clock.
    private fun pass(ms: Int) {
        var left = ms
        app.until { left -= 100; left < 0 }
    }

    private fun shelf() = app.shows("书架还是空的，去书城看看吧")

    /** Launches; the welfare page opens by itself once (behind its gate), back returns to the shelf with 福利 among the tabs. */
    private fun start() {
        app.launch()
        app.until { app.shows("解锁福利页") }
        app.back()
        // the server's welfare config is in: its first link preloads
        app.until { shelf() && app.shows("福利") && UrlRouter.preloadedWebView != null }
    }

    // As MainActivity caches the server's tab4 settings: a permanent unlock is cached as 0 ads.
    private fun cacheGate(adTimes: Int) = RuntimeEnvironment.getApplication()
        .getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE).edit().putInt("cached_tab4Adtimes", adTimes).commit()

    private fun findWebView(): WebView? {
        fun find(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(app.app.get().window.decorView)
    }

    @Test
    fun welfarePageOpensBehindItsGateOnAPreloadedWebViewThatIsCachedAndReused() {
        start()
        val preloaded = UrlRouter.preloadedWebView!!
        assertTrue(shadowOf(preloaded).lastLoadedUrl.startsWith("https://library.example/welfare/1?_appFresh="))
        app.tap("福利")
        app.until { app.shows("观看激励视频后即可进入福利页（0/2）") }
        app.tap("立即领取")
        app.until { app.shows("观看激励视频后即可进入福利页（1/2）") }
        app.tap("立即领取")
        // Two ads: the page, on the preloaded WebView, which the screen takes over.
        app.until { findWebView() != null }
        assertFalse(app.shows("立即领取"))
        assertSame(preloaded, findWebView())
        assertEquals(null, UrlRouter.preloadedWebView)
        assertNotNull(shadowOf(preloaded).getJavascriptInterface("FangTangBridge"))
        // Leaving caches the shown WebView; a permanent unlock opens the page at once on it again.
        app.back()
        app.until { shelf() }
        assertSame(preloaded, UrlRouter.cachedWebView)
        cacheGate(0)
        app.tap("福利")
        app.until { findWebView() != null }
        assertFalse(app.shows("立即领取"))
        assertSame(preloaded, findWebView())
        assertEquals(null, UrlRouter.cachedWebView)
        app.back()
        app.until { shelf() }
    }

    @Test
    fun bridgeOpensABookStartsListeningAndShowsADetail() {
        start()
        cacheGate(0)
        app.tap("福利")
        app.until { findWebView() != null }
        val webView = findWebView()!!
        val bridge = shadowOf(webView).getJavascriptInterface("FangTangBridge") as WelfareJsBridge

        shadowOf(app.app.get()).clearNextStartedActivities()
        bridge.openRead(book)
        app.until { shadowOf(app.app.get()).peekNextStartedActivity() != null }
        val started = shadowOf(app.app.get()).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component?.className)
        assertEquals("https://www.tushumi.cc/info-101.html", started.getStringExtra("book_url"))
        assertEquals("青云剑", started.getStringExtra("book_title"))

        // No chapters from the page: the crawler's list, from the second chapter (a new process: no
        // read-aloud state from an earlier test's app in this JVM).
        VoiceSettingsHolder.resetSettings()
        bridge.openListen(book, "", 1)
        app.until { VoiceSettingsHolder.settings.content.isNotEmpty() }
        val state = VoiceSettingsHolder.settings
        assertEquals("青云剑", state.summary?.title)
        assertEquals(listOf(12, 1), listOf(state.episodes.size, state.index))
        assertTrue(state.content.take(200), state.content.contains("剑身上的古字泛起淡淡的青光"))

        bridge.getNovelDetailAsync("https://www.tushumi.cc/info-101.html", "onDetail")
        app.until { shadowOf(webView).lastEvaluatedJavascript.orEmpty().contains("window.onDetail(") }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.take(300), shadowOf(webView).lastEvaluatedJavascript.contains("少年林远出身山村"))
        // A request id that is no plain JS name gets no reply.
        bridge.getNovelDetailAsync("https://www.tushumi.cc/info-101.html", "x);alert(1")
        pass(2000)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.onDetail("))
        ReaderSettings.stop(true)
    }

    @Test
    fun pageClientShowsAnErrorViewWhoseRetryReloadsAndOpensOtherSchemesOutside() {
        start()
        cacheGate(0)
        app.tap("福利")
        app.until { findWebView() != null }
        val webView = findWebView()!!
        val client = shadowOf(webView).webViewClient as ReaderWebViewClient
        fun request(url: String) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        // A page that answers 404: the error view; its retry loads that page again.
        client.onReceivedHttpError(webView, request("https://library.example/welfare/404"),
            WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null))
        app.until { app.shows("加载失败") }
        app.tap("重试")
        assertEquals("https://library.example/welfare/404", shadowOf(webView).lastLoadedUrl)
        assertFalse(app.shows("加载失败"))

        // A link of another scheme goes to the system.
        shadowOf(app.app.get()).clearNextStartedActivities()
        assertTrue(client.shouldOverrideUrlLoading(webView, request("weixin://dl/business")))
        val started = shadowOf(app.app.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("weixin://dl/business", started.dataString)
    }

    @Test
    fun chuanShuButtonShowsAnAdThenCoolsDown() {
        // The button cools down on a start a moment after a watched pre-ad, for the server's time
        // (3 s) as the last run cached it.
        RuntimeEnvironment.getApplication().getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE).edit()
            .putInt("button_cooldown", 3).commit()
        AdConfigReader.markPreAdWatched()
        start()
        app.tap("穿书")
        app.tap("立即开启")
        app.tap("看广告加速")
        // the ad's reward: the thank-you card, and the button cools down
        app.until { app.shows("催更成功") }
        compose.onAllNodesWithText("冷却中...", substring = true)[0].assertIsNotEnabled()
        app.tap("知道了")
        // While it cools down no ad is shown.
        compose.onAllNodesWithText("冷却中...", substring = true)[0].performClick()
        pass(1000)
        assertFalse(app.shows("催更成功"))
        app.until { app.shows("看广告加速") }
    }
}
