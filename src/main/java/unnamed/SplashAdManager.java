package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * 开屏广告管理器。There is no splash ad object to load in this app, so a
 * preload only logs the configured placement.
 */
public final class SplashAdManager {

    private static final SplashAdManager INSTANCE = new SplashAdManager();

    private SplashAdManager() {
    }

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    public void preload(Context context) {
        Log.d("TakuSplash", "开屏广告位: " + AdUnitIdResolver.getAppOpenAdUnitIds(context).get("All"));
    }

    public void release() {
    }
}
