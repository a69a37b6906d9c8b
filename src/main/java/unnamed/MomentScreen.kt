/*
 * Shows the welfare tab's H5 page behind a rewarded-ad gate and lets that page be preloaded.
 * openUrl asks UrlRouter to preload the page. MomentScreen later takes the cached WebView, or
 * preloads and takes one on the spot, then attaches the JS bridge and a ReaderWebViewClient. The
 * client and bridge report back through shared state holders: loading, error, current URL and
 * whether a sub page is showing. These holders drive the spinner, the error view and the back key.
 */
package unnamed

import android.content.Intent
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.LoadingState
import com.priratra.chengziqipao.ReaderActivity

/** Preloads the welfare page, so opening the tab reuses a WebView that has loaded already. */
fun openUrl(url: String) {
    // Does nothing when no app context is available.
    getAppContext()?.let { UrlRouter.instance.preloadWelfarePage(it, url) }
}

/**
 * The welfare tab: its H5 page in a WebView with the FangTangBridge, behind the tab4 gate (watch
 * requiredAdTimes rewarded ads, counted while the page is open; a permanent unlock needs none).
 */
@Composable
fun MomentScreen(adManager: AdManager, onBack: () -> Unit) {
    // The gate config is read once. Only the watch count changes after that, and the lock is
    // recomputed from a copy that holds the count, so a finished ad can unlock the page without
    // leaving the screen.
    val gate = remember { getGateConfig() }
    val watched = remember { mutableStateOf(gate.watchCount) }
    if (!gate.copy(watchCount = watched.value).isUnlocked) {
        BackHandler(onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().background(Color(0xFFFFF8E7)).padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(gate.title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color(0xFF222222))
            Spacer(Modifier.height(12.dp))
            // After one of three required ads, the progress reads "（1/3）".
            Text(gate.desc + "（" + watched.value + "/" + gate.requiredAdTimes + "）", fontSize = 14.sp,
                color = Color(0xFF666666), textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            // Only the reward callback counts a view; the other callback does nothing.
            Button(
                onClick = { adManager.showRewardedAd("REWARDED_WELFARE", { watched.value++ }, {}) },
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White)
            ) {
                Text(gate.btnText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Returning here keeps the WebView, its back handling and its disposer out of composition
        // while the page is locked.
        return
    }
    val url = gate.urls.firstOrNull()
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    val urlState = remember { mutableStateOf<String?>(url) }
    // Set by the page's client: the spinner until the page has finished, the error view on a failed load.
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf(false) }
    // The page's own back stack first, while it says it shows a sub page.
    val subPage = remember { mutableStateOf(false) }
    BackHandler {
        val webView = webViewState.value
        // With no WebView yet, or no history, back leaves the tab even on a sub page.
        if (subPage.value && webView != null && webView.canGoBack()) webView.goBack() else onBack()
    }
    // WebViewDisposer receives the WebView and URL holders and is returned as the disposal result,
    // which runs when this screen leaves composition.
    DisposableEffect(Unit) { WebViewDisposer(webViewState, urlState) }
    // The back handler and disposer are set before this check, so with no URL the tab is an empty
    // box that still answers back.
    if (url == null) {
        Box(Modifier.fillMaxSize())
        return
    }
    Box(Modifier.fillMaxSize()) {
        // The !! asserts that preloading leaves a WebView in the cache to take.
        AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
            // The cached or preloaded page if there is one, else a fresh load with the same setup.
            val webView = UrlRouter.instance.takeCachedWebView()
                ?: UrlRouter.instance.run { preloadWelfarePage(context, url); takeCachedWebView() }!!
            val openBook: (String, String, String) -> Unit = { bookUrl, title, cover ->
                context.startActivity(Intent(context, ReaderActivity::class.java).putExtra("book_url", bookUrl)
                    .putExtra("book_title", title).putExtra("book_cover", cover))
            }
            webView.addJavascriptInterface(WelfareJsBridge(webView, { subPage.value = it }, openBook), "FangTangBridge")
            // A preloaded page may have finished already.
            loadingState.value = webView.progress < 100
            webView.webViewClient = ReaderWebViewClient(urlState, context.applicationContext, setOf("FangTangBridge", "StaticBridge"),
                context, openBook, loadingState, errorState, emptyMap(), mutableStateOf(0), mutableStateOf(null), url)
            webViewState.value = webView
            webView
        })
        // The error view covers the WebView and takes precedence over the spinner; retry clears
        // it, shows the spinner and reloads the URL held in urlState.
        if (errorState.value) {
            Column(
                modifier = Modifier.fillMaxSize().background(Color.White),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("加载失败", fontSize = 14.sp, color = Color(0xFF666666))
                Spacer(Modifier.height(16.dp))
                Button(onClick = {
                    errorState.value = false
                    loadingState.value = true
                    urlState.value?.let { webViewState.value?.loadUrl(it) }
                }) { Text("重试") }
            }
        } else if (loadingState.value) {
            LoadingState("正在加载…")
        }
    }
}
