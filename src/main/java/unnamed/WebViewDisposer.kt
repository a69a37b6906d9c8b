package unnamed

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class WebViewDisposer(
    private val webViewState: MutableState<WebView?>,
    private val engineTextState: MutableState<String?>
) : DisposableEffectResult {
    /**
     * When the effect is disposed, the current WebView and its URL text go to the welfare
     * WebView cache (UrlRouter, log tag WelfarePreloader).
     */
    override fun dispose() {
        UrlRouter.instance.cacheDisplayedWebView(
            webViewState.value,
            engineTextState.value
        )
    }
}
