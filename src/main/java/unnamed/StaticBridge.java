package unnamed;

import android.content.Context;
import android.webkit.WebView;

/**
 * The welfare page's second JS object, "StaticBridge" (UrlRouter registers it beside FangTangBridge).
 */
public final class StaticBridge {
    public final WebView webView;
    public final Context context;

    public StaticBridge(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }
}
