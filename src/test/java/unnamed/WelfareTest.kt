package unnamed

import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.priratra.chengziqipao.ReaderActivity
import com.priratra.chengziqipao.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The welfare tab: its ad gate, its preloaded and reused WebView, and the page's bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WelfareTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val ads = AdManagerFactory.create()
    private lateinit var activity: ComponentActivity
    private val book = """{"book":{"bookName":"青云剑","href":"https://www.tushumi.cc/info-101.html","cover":"https://www.tushumi.cc/cover/101.jpg"}}"""

    @Before
    fun setUp() {
        init(app)
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        setActivity(activity)
        ads.initialize(app, AdConfig("app-1", "key-1", "rv-1", "in-1", "bn-1"))
    }

    @After
    fun tearDown() = ads.destroy()

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
    }

    // As MainActivity caches the server's tab4 settings (a permanent unlock is cached as 0 ads).
    private fun cacheGate(adTimes: Int) = app.getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE).edit()
        .putInt("cached_tab4Adtimes", adTimes).putString("cached_welfare_url_1", "https://library.example/welfare/1").commit()

    @Test
    fun welfarePageOpensBehindItsGateOnAPreloadedWebViewThatIsCachedAndReused() {
        cacheGate(2)
        runBlocking { openFirstUrlCoroutine(getGateConfig()) }
        val preloaded = UrlRouter.preloadedWebView
        assertTrue(shadowOf(preloaded).lastLoadedUrl.startsWith("https://library.example/welfare/1?_appFresh="))
        val open = mutableStateOf(true)
        var left = 0
        activity.setContent { if (open.value) MomentScreen(ads) { left++ } }
        idle()
        compose.onNodeWithText("观看激励视频后即可进入福利页（0/2）").assertExists()
        compose.onNodeWithText("立即领取").performClick()
        idle()
        compose.onNodeWithText("观看激励视频后即可进入福利页（1/2）").assertExists()
        compose.onNodeWithText("立即领取").performClick()
        idle()
        // Two ads: the page, on the preloaded WebView, which the screen takes over.
        compose.onNodeWithText("立即领取").assertDoesNotExist()
        assertEquals(null, UrlRouter.preloadedWebView)
        assertNotNull(shadowOf(preloaded).getJavascriptInterface("FangTangBridge"))
        // Leaving caches the shown WebView; a permanent unlock opens the page at once on it again.
        open.value = false
        idle()
        assertSame(preloaded, UrlRouter.cachedWebView)
        cacheGate(0)
        open.value = true
        idle()
        compose.onNodeWithText("立即领取").assertDoesNotExist()
        assertEquals(null, UrlRouter.cachedWebView)
        assertEquals(0, left)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, left)
    }

    @Test
    fun bridgeOpensABookStartsListeningAndShowsADetail() {
        cacheGate(0)
        activity.setContent { MomentScreen(ads) {} }
        idle()
        val webView = findWebView()
        val bridge = shadowOf(webView).getJavascriptInterface("FangTangBridge") as WelfareJsBridge

        bridge.openRead(book)
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, started.component?.className)
        assertEquals("https://www.tushumi.cc/info-101.html", started.getStringExtra("book_url"))
        assertEquals("青云剑", started.getStringExtra("book_title"))

        // No chapters from the page: the crawler's list, from the second chapter.
        bridge.openListen(book, "", 1)
        waitUntil { VoiceSettingsHolder.settings.content.isNotEmpty() }
        val state = VoiceSettingsHolder.settings
        assertEquals("青云剑", state.summary?.title)
        assertEquals(listOf(12, 1), listOf(state.episodes.size, state.index))
        assertTrue(state.content.take(200), state.content.contains("剑身上的古字泛起淡淡的青光"))

        bridge.getNovelDetailAsync("https://www.tushumi.cc/info-101.html", "onDetail")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.orEmpty().contains("window.onDetail(") }
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.take(300), shadowOf(webView).lastEvaluatedJavascript.contains("少年林远出身山村"))
        // A request id that is no plain JS name gets no reply.
        bridge.getNovelDetailAsync("https://www.tushumi.cc/info-101.html", "x);alert(1")
        idle()
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("window.onDetail("))
        ReaderSettings.stop(true)
    }

    @Test
    fun chuanShuButtonShowsAnAdThenCoolsDown() {
        val cooldown = mutableStateOf(0)
        val duration = mutableStateOf(30)
        val rewarded = mutableStateOf(false)
        // As the shell shows the 穿书 tab.
        activity.setContent {
            ChuanShuScreen(if (cooldown.value > 0) "冷却中...（" + cooldown.value + "秒）" else "看广告加速", cooldown.value == 0) {
                watchChuanShuAd(ads, cooldown, duration, rewarded)
            }
        }
        idle()
        compose.onNodeWithText("看广告加速").performClick()
        idle()
        assertTrue(rewarded.value)
        compose.onNodeWithText("冷却中...（30秒）").assertIsNotEnabled()
        // While it cools down no ad is shown.
        rewarded.value = false
        watchChuanShuAd(ads, cooldown, duration, rewarded)
        idle()
        assertFalse(rewarded.value)
    }

    private fun findWebView(): WebView {
        fun find(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }
}
