/*
 * Keeps at most one preloaded and one cached WebView for a welfare page in static fields, so a
 * screen can show the page without a fresh load. preloadWelfarePage builds a no-cache WebView on
 * the application context, adds two JavaScript bridges and loads the URL with a fresh query
 * parameter. cacheDisplayedWebView parks a view that was on screen. takeCachedWebView hands a view
 * out, preferring the cached one, and empties both slots. WebView must be used on the UI thread,
 * and the static fields have no locking, so every call belongs on that thread.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class UrlRouter {
    public static final UrlRouter instance = new UrlRouter();
    /**
     * Set together with preloadedUrl. Both are cleared when the view is handed out or replaced.
     */
    public static WebView preloadedWebView = null;
    public static String preloadedUrl = null;

    /** 已显示的 WebView 缓存，供复用 */
    public static WebView cachedWebView = null;
    public static String cachedUrl = null;

    // 为 URL 追加 _appFresh 参数，# 之后的片段保持在末尾
    public static final String withFreshParam(String freshValue, String url) {
        // Example: " page?x=1#top " with value 42 becomes "page?x=1&_appFresh=42#top", and "page"
        // becomes "page?_appFresh=42". Blank input is returned trimmed.
        String trimmed = StringsKt.trim((CharSequence) url).toString();
        if (StringsKt.isBlank(trimmed)) {
            return trimmed;
        } else {
            int fragmentIndex = StringsKt.indexOf(trimmed, '#', 0, false);
            String bodyText = fragmentIndex >= 0 ? trimmed.substring(0, fragmentIndex) : trimmed;
            String fragmentBody = fragmentIndex >= 0 ? trimmed.substring(fragmentIndex) : "";
            // Only the part before # is searched for ?, so a ? inside the fragment does not count.
            String separator = StringsKt.contains(bodyText, "?", false) ? "&" : "?";
            return bodyText + separator + "_appFresh=" + freshValue + fragmentBody;
        }
    }

    /**
     * The two no-op callbacks below are handed to WelfareJsBridge, so whatever the bridge reports
     * through them has no effect on a preloaded page.
     */
    public static final Unit ignoreFlagCallback(boolean flag) {
        return Unit.INSTANCE;
    }

    public static final Unit ignoreMessageCallback(String first, String second, String third) {
        return Unit.INSTANCE;
    }

    public final void preloadWelfarePage(Context context, String welfareUrl) {
        // Nothing happens when the URL is blank, when a displayed view is cached, or when a
        // preload for the same URL exists. A preload for another URL is destroyed and replaced.
        if (!StringsKt.isBlank(welfareUrl) && cachedWebView == null
                && (preloadedWebView == null || !Objects.equals(preloadedUrl, welfareUrl))) {
            WebView oldPreloaded = preloadedWebView;
            if (oldPreloaded != null) {
                oldPreloaded.destroy();
            }

            preloadedWebView = null;
            preloadedUrl = null;
            // The current time makes each load URL distinct. Together with the headers and
            // LOAD_NO_CACHE, this makes the page load fresh.
            String freshValue = String.valueOf(System.currentTimeMillis());
            Map<String, String> requestCacheHeaders = MapsKt.mapOf(TuplesKt.to("Cache-Control", "no-cache, no-store, must-revalidate"), TuplesKt.to("Pragma", "no-cache"), TuplesKt.to("Expires", "0"));
            Context appContext = context.getApplicationContext();
            // The view is built on the application context, so when it is parked in a static field
            // it holds no Activity.
            WebView webView = new WebView(appContext);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDatabaseEnabled(true);
            // In mixed content, insecure images and media still load, insecure scripts do not.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Passing true removes the disk cache as well as the in-memory cache.
            webView.clearCache(true);
            webView.clearHistory();
            // Both objects are exposed to the page's JavaScript under the given names, so their
            // JavaScript-callable methods can be called by the loaded page.
            webView.addJavascriptInterface(new WelfareJsBridge(webView, flag -> ignoreFlagCallback((Boolean) flag),
                    (first, second, third) -> ignoreMessageCallback((String) first, (String) second, (String) third)),
                    "FangTangBridge");
            webView.addJavascriptInterface(new StaticBridge(webView, Objects.requireNonNull(appContext)), "StaticBridge");
            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i("WelfarePreloader", "预加载完成: " + url);
                }
            });
            // The load uses the fresh URL, but preloadedUrl keeps the original, so the next call's
            // same-URL check compares original URLs.
            webView.loadUrl(withFreshParam(freshValue, welfareUrl), requestCacheHeaders);
            preloadedWebView = webView;
            preloadedUrl = welfareUrl;
            Log.i("WelfarePreloader", "预加载福利页 WebView: " + welfareUrl);
        }
    }

    /**
     * 缓存已显示的 WebView：先从父布局移除，若之前已有缓存则销毁旧缓存。
     */
    public final void cacheDisplayedWebView(WebView webView, String url) {
        // A null view is ignored, and any existing cache stays intact.
        if (webView == null) return;
        ViewParent parent = webView.getParent();
        // A view can have only one parent. Detaching it here lets it be added to a new layout
        // later.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        // Any previously cached view is destroyed, so at most one cached view exists.
        if (cachedWebView != null) {
            cachedWebView.destroy();
        }
        cachedWebView = webView;
        cachedUrl = url;
        Log.i("WelfarePreloader", "缓存已显示的 WebView: " + url);
    }

    public final WebView takeCachedWebView() {
        WebView webView = cachedWebView;
        // The cached view wins. The preloaded one is then destroyed, and both slots end empty.
        if (webView != null) {
            cachedWebView = null;
            cachedUrl = null;
            if (preloadedWebView != null) {
                preloadedWebView.destroy();
            }
            preloadedWebView = null;
            preloadedUrl = null;
            Log.i("WelfarePreloader", "复用缓存的 WebView");
            return webView;
        } else {
            // Without a cached view, the preloaded view is handed over, or null if there is none.
            // Both slots are empty afterward, and the caller owns the returned view.
            WebView preloadedWebView = UrlRouter.preloadedWebView;
            UrlRouter.preloadedWebView = null;
            UrlRouter.preloadedUrl = null;
            if (preloadedWebView != null) {
                Log.i("WelfarePreloader", "复用预加载的 WebView");
            }
            return preloadedWebView;
        }
    }
}
