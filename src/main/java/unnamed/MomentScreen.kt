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
import com.priratra.chengziqipao.ReaderActivity

/** Preloads the welfare page, so opening the tab reuses a WebView that has loaded already. */
fun openUrl(url: String) {
    getAppContext()?.let { UrlRouter.instance.preloadWelfarePage(it, url) }
}

/**
 * The welfare tab: its H5 page in a WebView with the FangTangBridge, behind the tab4 gate (watch
 * requiredAdTimes rewarded ads, counted while the page is open; a permanent unlock needs none).
 */
@Composable
fun MomentScreen(adManager: AdManager, onBack: () -> Unit) {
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
            Text(gate.desc + "（" + watched.value + "/" + gate.requiredAdTimes + "）", fontSize = 14.sp,
                color = Color(0xFF666666), textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { adManager.showRewardedAd("REWARDED_WELFARE", { watched.value++ }, {}) },
                shape = RoundedCornerShape(22.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White)
            ) {
                Text(gate.btnText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
        return
    }
    val url = gate.urls.firstOrNull()
    val webViewState = remember { mutableStateOf<WebView?>(null) }
    val urlState = remember { mutableStateOf(url.orEmpty()) }
    // The page's own back stack first, while it says it shows a sub page.
    val subPage = remember { mutableStateOf(false) }
    BackHandler {
        val webView = webViewState.value
        if (subPage.value && webView != null && webView.canGoBack()) webView.goBack() else onBack()
    }
    DisposableEffect(Unit) { WebViewDisposer(webViewState, urlState) }
    if (url == null) {
        Box(Modifier.fillMaxSize())
        return
    }
    AndroidView(modifier = Modifier.fillMaxSize(), factory = { context ->
        // The cached or preloaded page if there is one, else a fresh load with the same setup.
        val webView = UrlRouter.instance.takeCachedWebView()
            ?: UrlRouter.instance.run { preloadWelfarePage(context, url); takeCachedWebView() }!!
        webView.addJavascriptInterface(WelfareJsBridge(webView, { subPage.value = it }) { bookUrl, title, cover ->
            context.startActivity(Intent(context, ReaderActivity::class.java).putExtra("book_url", bookUrl)
                .putExtra("book_title", title).putExtra("book_cover", cover))
        }, "FangTangBridge")
        webViewState.value = webView
        webView
    })
}
