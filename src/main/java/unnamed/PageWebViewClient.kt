/*
 * Mirrors a WebView's main-frame navigation into Compose state. Finished loads record their URL.
 * Main-frame network failures, and HTTP statuses of 400 or more, go to bindWebView, which clears
 * the loading and page flags, raises the error flag and sets the retry flag. Main-frame link
 * clicks reload http and https URLs in the same WebView, while other schemes are first handed to
 * an app through an ACTION_VIEW intent.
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

internal class PageWebViewClient(
    private val urlState: MutableState<String>,
    private val context: Context,
    private val linkSet: Set<String>,
    private val appContext: Context,
    private val callback: (() -> Unit)?,
    private val loadingState: MutableState<Boolean>,
    private val retryState: MutableState<Boolean>,
    private val headers: Map<String, String>,
    private val errorState: MutableState<Boolean>,
    private val pageState: MutableState<Boolean>,
    private val baseUrl: String
) : WebViewClient() {

    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        super.onPageFinished(view, url)
        // A null URL leaves the recorded one in place.
        if (url != null) urlState.value = url
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Failures of subresources or subframes are ignored, so one broken asset cannot swap a
        // loaded page for the error view.
        if (request?.isForMainFrame == true) {
            bindWebView(
                source = "onReceivedError",
                url = request.url?.toString(),
                loadingState = loadingState,
                retryState = retryState,
                errorState = errorState,
                pageState = pageState,
                urlState = urlState,
                linkSet = linkSet,
                headers = headers,
                appContext = appContext,
                baseUrl = baseUrl,
                onRetry = callback
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // A missing response counts as status 200 and never trips the error path. Statuses 404 and
        // 503 trip it; 302 and 399 do not.
        if (request?.isForMainFrame == true && (errorResponse?.statusCode ?: 200) >= 400) {
            bindWebView(
                source = "onReceivedHttpError:${errorResponse?.statusCode}",
                url = request.url?.toString(),
                loadingState = loadingState,
                retryState = retryState,
                errorState = errorState,
                pageState = pageState,
                urlState = urlState,
                linkSet = linkSet,
                headers = headers,
                appContext = appContext,
                baseUrl = baseUrl,
                onRetry = callback
            )
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // Returning false lets the WebView carry on with subframe navigations itself.
        if (request?.isForMainFrame != true) return false
        val url = request.url?.toString()
        // A blank or missing URL is swallowed: returning true cancels the navigation and nothing
        // loads.
        return if (url.isNullOrBlank()) {
            true
        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
            // Non-web links go to another app; the WebView loads them if none can.
            try {
                // Uri.parse does no validation, so an unhandled scheme reaches startActivity,
                // which throws ActivityNotFoundException, and control lands in the catch.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
                true
            } catch (e: Exception) {
                view?.loadUrl(url)
                true
            }
        } else {
            // Returning true after loadUrl cancels the original navigation in favour of a fresh
            // load of the same URL.
            view?.loadUrl(url)
            true
        }
    }
}

/**
 * A main-frame load failure: the spinner stops, the page gives way to the error view and the
 * failed URL is kept for its retry. The retry itself (onRetry: baseUrl reloaded with headers) is
 * the host's, from that view.
 */
private fun bindWebView(
    source: String, url: String?, loadingState: MutableState<Boolean>, retryState: MutableState<Boolean>,
    errorState: MutableState<Boolean>, pageState: MutableState<Boolean>, urlState: MutableState<String>,
    linkSet: Set<String>, headers: Map<String, String>, appContext: Context, baseUrl: String, onRetry: (() -> Unit)?
) {
    // source names the callback and, for HTTP errors, the status, as in "onReceivedHttpError:404".
    Log.w("PageWebViewClient", "load failed: $source url=$url base=$baseUrl")
    loadingState.value = false
    pageState.value = false
    errorState.value = true
    // Retry is flagged as available only when a retry callback was supplied.
    retryState.value = onRetry != null
    // A null URL keeps the last recorded page URL.
    if (url != null) urlState.value = url
}
