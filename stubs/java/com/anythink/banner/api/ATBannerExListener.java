// Stand-in for the AnyThink (Taku) ad SDK, which no registry serves: the members the app calls.
package com.anythink.banner.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;

public interface ATBannerExListener {
    void onBannerLoaded();

    void onBannerFailed(AdError error);

    void onBannerClicked(ATAdInfo adInfo);

    void onBannerShow(ATAdInfo adInfo);

    void onBannerClose(ATAdInfo adInfo);

    void onBannerAutoRefreshed(ATAdInfo adInfo);

    void onBannerAutoRefreshFail(AdError error);

    void onDeeplinkCallback(boolean isSuccess, ATAdInfo adInfo, boolean isReturnCurrentPage);

    void onDownloadConfirm(Context context, ATAdInfo adInfo, ATNetworkConfirmInfo networkConfirmInfo);
}
