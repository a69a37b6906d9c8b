// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdMultipleLoadedListener;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.ATRequestingInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video placement. A load fills one ad and reports it on the main looper; a show plays
 * the first cached ad as a viewer would: play start, then after a second of play reward, play end
 * and close. Callbacks go to the listener set at the time they run.
 */
public class ATRewardVideoAd {
    /** Whether the viewer watches shown ads to the end; false closes them before the reward. */
    public static boolean watchToEnd = true;
    private static final long PLAY_MS = 1000L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final List<ATAdInfo> caches = new ArrayList<>();
    private ATRewardVideoListener listener;
    private ATAdMultipleLoadedListener multipleLoadedListener;
    private boolean destroyed;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void setAdMultipleLoadedListener(ATAdMultipleLoadedListener listener) {
        this.multipleLoadedListener = listener;
    }

    public void load() {
        main.post(() -> {
            if (destroyed) return;
            caches.add(new ATAdInfo(placementId, 12.5));
            if (multipleLoadedListener != null) multipleLoadedListener.onAdMultipleLoaded(new ATRequestingInfo());
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return !caches.isEmpty();
    }

    public List<ATAdInfo> checkValidAdCaches() {
        return new ArrayList<>(caches);
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(caches.isEmpty() ? null : caches.get(0));
    }

    public void show(Activity activity) {
        if (caches.isEmpty()) {
            main.post(() -> {
                if (listener != null) listener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad ready"), null);
            });
            return;
        }
        ATAdInfo ad = caches.remove(0);
        boolean toEnd = watchToEnd;
        main.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(ad);
        });
        if (toEnd) {
            main.postDelayed(() -> {
                if (listener != null) listener.onReward(ad);
            }, PLAY_MS);
            main.postDelayed(() -> {
                if (listener != null) listener.onRewardedVideoAdPlayEnd(ad);
            }, PLAY_MS);
        }
        main.postDelayed(() -> {
            if (listener != null) listener.onRewardedVideoAdClosed(ad);
        }, PLAY_MS);
    }

    public void destroyAd() {
        destroyed = true;
        caches.clear();
    }
}
