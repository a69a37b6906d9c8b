// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;

/**
 * A banner: a plain view. A load fills it and reports loaded, then shown, on the main looper; a
 * tap on a filled banner reports a click. After destroy it reports nothing more.
 */
public class ATBannerView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String placementId;
    private ATBannerExListener listener;
    private ATAdInfo adInfo;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && adInfo != null) listener.onBannerClicked(adInfo);
        });
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerExListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (destroyed) return;
            adInfo = new ATAdInfo(placementId, 3.0);
            if (listener != null) listener.onBannerLoaded();
        });
        main.post(() -> {
            if (!destroyed && listener != null) listener.onBannerShow(adInfo);
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(adInfo);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        adInfo = null;
    }
}
