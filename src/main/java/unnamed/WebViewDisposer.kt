package unnamed

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class WebViewDisposer(
    private val webViewState: MutableState<WebView?>,
    private val engineTextState: MutableState<String>
) : DisposableEffectResult {
    /**
     * When the effect is disposed, the current WebView and engine text go to WelfarePreloader's
     * cache.
     */
    override fun dispose() {
        WelfarePreloader.cacheDisplayedWebView(
            webView = getWebView(webViewState),
            engineText = getText(engineTextState)
        )
    }
}
