package com.priratra.chengziqipao;

import kotlin.jvm.functions.Function0;

public interface AdManager {
    
    void initialize(Object context, wb listener);
    
    void initialize(Object context);
    
    /**
     * Java callers pass a Kotlin Function0 whose invoke() must return an i4.y value.
     */
    void showRewardedAd(Function0<i4.y> onReward);
    
    void showRewardedAd(String adUnitId, Function0<i4.y> onReward);
    
    void showInterstitialAd();
    
    void showBannerAd(Object container);
    
    void destroy();
    
    int getButtonCooldown();
}
