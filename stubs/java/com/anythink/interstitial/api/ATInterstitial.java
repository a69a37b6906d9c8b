// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

/**
 * An interstitial placement. A load fills one ad and reports it on the main looper; a show plays
 * it through (show, video start, video end, close) and empties the cache.
 */
public class ATInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo cached;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            cached = new ATAdInfo(placementId, 8.0);
            if (listener != null) listener.onInterstitialAdLoaded();
        });
    }

    public boolean isAdReady() {
        return cached != null;
    }

    public void show(Activity activity) {
        ATAdInfo ad = cached;
        if (ad == null) return;
        cached = null;
        main.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(ad);
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialAdVideoStart(ad);
        });
        main.postDelayed(() -> {
            if (listener != null) listener.onInterstitialAdVideoEnd(ad);
        }, 1000L);
        main.postDelayed(() -> {
            if (listener != null) listener.onInterstitialAdClose(ad);
        }, 1000L);
    }
}
