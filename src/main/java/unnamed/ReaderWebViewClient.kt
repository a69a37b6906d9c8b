/*
 * Handles the reader's WebView load cycle and reports it into shared Compose states. A finished
 * load records the URL, clears the loading flag and, 300 ms later, runs a script that checks the
 * page's JS bridge and fires jsBridgeReady so the page can rebind. Main-frame network errors and
 * HTTP statuses of 400 or more go to bindWebView, which logs the failure, sets the error state and
 * keeps the failed URL. Main-frame link navigation is handled here rather than by the WebView's
 * default loading.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

/**
 * urlState holds the last finished or failed main-frame URL, and loadingState and errorState drive
 * the spinner and the error view.
 */
class ReaderWebViewClient(
    private val urlState: MutableState<String?>,
    private val appContext: Context,
    private val jsBindings: Set<String>,
    private val activityContext: Context,
    private val callback: (String, String, String) -> Unit,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<Boolean>,
    private val cacheMap: Map<String, String>,
    private val webViewState: MutableState<Int>,
    private val readerState: MutableState<ReaderController?>,
    private val bookKey: String
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Records the finished URL and stops the spinner before the delayed bridge check.
        urlState.value = url
        loadingState.value = false

        // 页面加载完成 300ms 后检查 JS Bridge
        view?.postDelayed({
            // The delay runs on the view's thread; a view that is already detached may not run it.
            reinjectJsBridge(view)
        }, 300)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Failures of subresources such as images or scripts are ignored. Only the page itself
        // switches to the error view.
        if (request != null && request.isForMainFrame) {
            val url = request.url?.toString()
            bindWebView(
                jsBindings,
                activityContext,
                callback,
                loadingState,
                errorState,
                cacheMap,
                webViewState,
                urlState,
                readerState,
                bookKey,
                url,
                "onReceivedError"
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, response)
        // A missing response counts as status 200 and is ignored. For example, 404 or 503 shows
        // the error, while 304 does not.
        if (request != null && request.isForMainFrame && (response?.statusCode ?: 200) >= 400) {
            val url = request.url?.toString()
            bindWebView(
                jsBindings,
                activityContext,
                callback,
                loadingState,
                errorState,
                cacheMap,
                webViewState,
                urlState,
                readerState,
                bookKey,
                url,
                "onReceivedHttpError:" + response?.statusCode
            )
        }
    }

    /**
     * Main-frame navigations are always consumed by returning true. http and https URLs load in
     * this WebView, and any other scheme is offered to an external app through ACTION_VIEW.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request != null && request.isForMainFrame) {
            val url = request.url?.toString()
            // A blank URL is still consumed, so nothing loads.
            if (!url.isNullOrBlank()) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view?.loadUrl(url)
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        activityContext.startActivity(intent)
                    } catch (e: Exception) {
                        // If no activity can take the intent or starting it fails, the URL is
                        // loaded in the WebView instead.
                        view?.loadUrl(url)
                    }
                }
            }
            return true
        }
        // Subframe navigations keep the WebView's default handling.
        return false
    }

    companion object {
        /**
         * 检查 JS Bridge 是否可用，并派发 jsBridgeReady 事件（页面加载完成后调用）
         */
        fun reinjectJsBridge(view: WebView) {
            // The script only logs and dispatches the event. The FangTangBridge object must
            // already be present on window; nothing here adds it.
            val script = """
                (function() {
                    try {
                        console.log('[Android] JS Bridge 已重新注入，Bridge对象:', typeof window.FangTangBridge);
                        if (window.FangTangBridge) {
                            console.log('[Android] openRead 方法存在:', typeof window.FangTangBridge.openRead);
                            console.log('[Android] openListen 方法存在:', typeof window.FangTangBridge.openListen);
                        }
                        // 派发事件通知 H5 重新绑定
                        window.dispatchEvent(new CustomEvent('jsBridgeReady'));
                    } catch(e) {
                        console.error('[Android] JS Bridge 检查失败:', e);
                    }
                })();
            """.trimIndent()
            // No result callback is given, so script failures show only in the console log.
            view.evaluateJavascript(script, null)
        }
    }
}

/**
 * A main-frame load failure of the bridge page: logged with its event, the spinner stops and the
 * error view shows; the failed URL stays in urlState for a reload. The bridge state (bindings,
 * book callback, reader) stays as it is.
 */
private fun bindWebView(
    jsBindings: Set<String>, activityContext: Context, callback: (String, String, String) -> Unit,
    loadingState: MutableState<Boolean>, errorState: MutableState<Boolean>, cacheMap: Map<String, String>,
    webViewState: MutableState<Int>, urlState: MutableState<String?>, readerState: MutableState<ReaderController?>,
    bookKey: String, url: String?, source: String
) {
    Log.w("ReaderWebViewClient", "load failed: $source book=$bookKey url=$url")
    loadingState.value = false
    errorState.value = true
    // A null URL keeps the previous value in urlState.
    if (url != null) urlState.value = url
}
