/*
 * Declares operations for setting up an ad service and showing rewarded, interstitial and banner
 * ads, with context and container typed as Object and callbacks given as Kotlin Function0 values
 * returning Unit.
 */
package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.AdConfig;

public interface AdManager {
    
    void initialize(Object context, AdConfig config);
    
    void initialize(Object context);
    
    /**
     * Java callers pass a Kotlin Function0 whose invoke() must return kotlin.Unit.
     */
    void showRewardedAd(Function0<Unit> onReward);
    
    void showRewardedAd(String adUnitId, Function0<Unit> onReward);

    /**
     * Unlike the other rewarded overloads, this one takes a position string and two callbacks, one
     * for completion and one for closing.
     */
    void showRewardedAd(String position, Function0<Unit> onComplete, Function0<Unit> onClosed);

    boolean isRewardAdReady();

    void preloadRewardAd();
    
    void showInterstitialAd();
    
    void showBannerAd(Object container);
    
    void destroy();
    
    int getButtonCooldown();
}
