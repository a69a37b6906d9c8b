/*
 * Receives interstitial events for the step after a rewarded ad. On close or load failure it calls
 * InMain on AdsActivity3 when num has reached the server count. It shares rewardFlag with
 * showOutAdsBackInterstitial and checkInterstitialTimeout, so only the first of these paths makes
 * that decision. Load, show and click events are only logged.
 */
package com.priratra.chengziqipao;

import android.util.Log;

import unnamed.AdRewardFlag;
import unnamed.TakuAdManager;

/**
 * 插屏广告回调：当外置模式插屏广告关闭/失败时，在已完成广告观看后跳转到主页
 */
        public final class InterstitialAdListener implements TakuAdManager.InterstitialAdListener {
        public final AdRewardFlag rewardFlag;
        public final AdsActivity3 activity;

public InterstitialAdListener(AdRewardFlag rewardFlag, AdsActivity3 activity) {
        this.rewardFlag = rewardFlag;
        this.activity = activity;
        }

@Override
public void onAdLoaded() {
        Log.d("AdsActivity3", "外置模式插屏广告加载成功，准备显示");
        }

@Override
public void onAdShow(String adCode) {
        Log.d("AdsActivity3", "外置模式插屏广告开始展示：" + adCode);
        }

@Override
public void onAdClicked(String adCode) {
        Log.d("AdsActivity3", "外置模式插屏广告被点击：" + adCode);
        }

@Override
public void onAdClosed(String adCode) {
        Log.d("AdsActivity3", "外置模式插屏广告已关闭：" + adCode);
        // If the flag is already set, another path has handled this interstitial, and the close is
        // ignored.
        if (!rewardFlag.value) {
        rewardFlag.value = true;
        int serverNumberOfAds = AdConfig.getServerNumberOfAds();
        if (activity.num >= serverNumberOfAds)  // 全局展示次数 >= 服务器完成阈值
        activity.InMain();  // 才跳转主页
        }
        }

@Override
public void onAdLoadFailed(String adCode, String error) {
        Log.e("AdsActivity3", "外置模式插屏广告加载失败：" + adCode + " - " + error);
        if (!rewardFlag.value) {
        rewardFlag.value = true;
        int serverNumberOfAds = AdConfig.getServerNumberOfAds();
        if (activity.num >= serverNumberOfAds)  // 全局展示次数 >= 服务器完成阈值
        activity.InMain();  // 才跳转主页
        }
        }
        }
