/*
 * Writes a diagnostic report about the ad setup to logcat and returns nothing; every check only
 * logs. performFullDiagnostics runs four sections in a fixed order: AdConfig switches and server
 * config, placement ids resolved through AdUnitIdResolver under the key "All", TakuAdManager
 * initialization and readiness, and then network connectivity. diagnoseRewardVideoIssue runs a
 * shorter chain of the same checks and stops at the first one that fails. All members are static,
 * and no state is kept between calls.
 */
package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.util.Log;

import unnamed.AdUnitIdResolver;
import unnamed.TakuAdManager;

/**
 * 广告诊断助手
 * 用于检查广告配置和SDK状态
 */
public class AdDiagnosticsHelper {
    private static final String TAG = "AdDiagnostics";
    
    /**
     * 执行完整的广告诊断
     */
    public static void performFullDiagnostics(Context context) {
        // Sections run in order. Only diagnoseAdConfig lacks a try/catch, so an exception from
        // AdConfig ends the report early, while the later three sections log their own errors and
        // let the report continue.
        Log.i(TAG, "=== 开始广告系统诊断 ===");
        
        // 检查广告配置
        diagnoseAdConfig();
        
        // 检查广告位ID配置
        diagnosePlacementIds(context);
        
        // 检查SDK状态
        diagnoseSDKStatus();
        
        // 检查网络和权限
        diagnoseNetworkAndPermissions(context);
        
        Log.i(TAG, "=== 广告系统诊断完成 ===");
    }
    
    /**
     * 诊断广告配置
     */
    private static void diagnoseAdConfig() {
        Log.i(TAG, "--- 广告配置诊断 ---");
        
        Log.i(TAG, "广告总开关: " + com.priratra.chengziqipao.AdConfig.isAdsEnabled());
        Log.i(TAG, "激励视频广告开关: " + com.priratra.chengziqipao.AdConfig.isRewardVideoAdsEnabled());
        Log.i(TAG, "插屏广告开关: " + com.priratra.chengziqipao.AdConfig.isInterstitialAdsEnabled());
        Log.i(TAG, "横幅广告开关: " + com.priratra.chengziqipao.AdConfig.isBannerAdsEnabled());
        
        Log.i(TAG, "是否有服务器配置: " + com.priratra.chengziqipao.AdConfig.hasServerConfig());
        com.priratra.chengziqipao.AdConfig.getServerConfig();
        Log.i(TAG, "是否有本地配置: true");
        // Server status type and ad count are read only when hasServerConfig reports a server
        // config; otherwise a warning says defaults apply.
        if (com.priratra.chengziqipao.AdConfig.hasServerConfig()) {
            Log.i(TAG, "服务器状态类型: " + com.priratra.chengziqipao.AdConfig.getServerStatusType());
            Log.i(TAG, "服务器广告数量: " + com.priratra.chengziqipao.AdConfig.getServerNumberOfAds());
        } else {
            Log.w(TAG, "没有服务器配置，使用默认配置");
        }
        
        // 检查关键配置
        if (!com.priratra.chengziqipao.AdConfig.isAdsEnabled()) {
            Log.e(TAG, "❌ 广告总开关已关闭！");
        }
        
        // Unlike diagnoseRewardVideoIssue, a closed master switch does not stop the checks here;
        // the reward switch is still reported after it.
        if (!com.priratra.chengziqipao.AdConfig.isRewardVideoAdsEnabled()) {
            Log.e(TAG, "❌ 激励视频广告开关已关闭！");
        }
    }
    
    /**
     * 诊断广告位ID配置
     */
    private static void diagnosePlacementIds(Context context) {
        Log.i(TAG, "--- 广告位配置诊断 ---");
        
        // Each resolver result is looked up under "All" and cast to String. A value of another
        // type throws ClassCastException, which the catch below logs, and the remaining placement
        // checks are skipped.
        try {
            // 检查激励视频广告位
            String rewardedPlacementId = (String) AdUnitIdResolver.getRewardedAdUnitIds(context).get("All");
            Log.i(TAG, "激励视频广告位ID: " + (rewardedPlacementId != null ? rewardedPlacementId : "未配置"));
            
            // A null id prints as 未配置 above, while an empty string prints blank; both produce the
            // error line.
            if (rewardedPlacementId == null || rewardedPlacementId.isEmpty()) {
                Log.e(TAG, "❌ 激励视频广告位ID未配置！");
            }
            
            // 检查插屏广告位
            String interstitialPlacementId = (String) AdUnitIdResolver.getInterstitialAdUnitIds(context).get("All");
            Log.i(TAG, "插屏广告位ID: " + (interstitialPlacementId != null ? interstitialPlacementId : "未配置"));
            
            if (interstitialPlacementId == null || interstitialPlacementId.isEmpty()) {
                Log.e(TAG, "❌ 插屏广告位ID未配置！");
            }
            
            // 检查AppOpen广告位
            String appOpenPlacementId = (String) AdUnitIdResolver.getAppOpenAdUnitIds(context).get("All");
            // The app-open id is only logged; a missing one produces no error line.
            Log.i(TAG, "开屏广告位ID: " + (appOpenPlacementId != null ? appOpenPlacementId : "未配置"));
            
        } catch (Exception e) {
            Log.e(TAG, "检查广告位配置时出错", e);
        }
    }
    
    /**
     * 诊断SDK状态
     */
    private static void diagnoseSDKStatus() {
        Log.i(TAG, "--- SDK状态诊断 ---");
        
        try {
            TakuAdManager adManager = TakuAdManager.getInstance();
            // Readiness is still queried when the SDK reports it is not initialized, so both
            // states appear in the log.
            boolean isInitialized = adManager.isInitialized();
            Log.i(TAG, "SDK是否已初始化: " + isInitialized);
            
            if (!isInitialized) {
                Log.e(TAG, "❌ SDK未初始化！");
            }
            
            // 检查广告准备状态
            boolean isRewardedVideoReady = adManager.isRewardedVideoReady();
            Log.i(TAG, "激励视频广告是否准备好: " + isRewardedVideoReady);
            
            boolean isInterstitialAdReady = adManager.isInterstitialAdReady();
            Log.i(TAG, "插屏广告是否准备好: " + isInterstitialAdReady);
            
        } catch (Exception e) {
            Log.e(TAG, "检查SDK状态时出错", e);
        }
    }
    
    /**
     * 诊断网络和权限
     */
    private static void diagnoseNetworkAndPermissions(Context context) {
        Log.i(TAG, "--- 网络和权限诊断 ---");
        
        try {
            // 检查网络连接
            boolean isNetworkAvailable = isNetworkConnected(context);
            // A false result also covers lookup failures, because isNetworkConnected returns false
            // on any exception.
            Log.i(TAG, "网络连接状态: " + (isNetworkAvailable ? "已连接" : "未连接"));
            
            if (!isNetworkAvailable) {
                Log.w(TAG, "⚠️ 网络未连接，可能影响广告加载");
            }
            
            // 检查必要权限（这里简化处理）
            Log.i(TAG, "建议检查以下权限：");
            // These permission names are printed as reminders; no permission is actually checked.
            Log.i(TAG, "- INTERNET");
            Log.i(TAG, "- ACCESS_NETWORK_STATE");
            Log.i(TAG, "- WRITE_EXTERNAL_STORAGE (某些SDK需要)");
            
        } catch (Exception e) {
            Log.e(TAG, "检查网络和权限时出错", e);
        }
    }
    
    /**
     * 检查网络连接
     */
    private static boolean isNetworkConnected(Context context) {
        try {
            // A missing ACCESS_NETWORK_STATE permission or a null ConnectivityManager throws, and
            // the catch turns that into false.
            android.net.ConnectivityManager cm = 
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // disconnected.
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.e(TAG, "检查网络连接时出错", e);
            return false;
        }
    }
    
    /**
     * 快速诊断激励视频广告问题
     */
    public static void diagnoseRewardVideoIssue(Context context) {
        Log.i(TAG, "=== 激励视频广告问题诊断 ===");
        
        // 1. 检查基本配置
        Log.i(TAG, "1. 检查广告开关...");
        // Each step returns on the first failure, so the last log line names the check that
        // stopped the chain. Nothing here is wrapped in try/catch, so resolver or SDK exceptions
        // reach the caller.
        if (!com.priratra.chengziqipao.AdConfig.isAdsEnabled()) {
            Log.e(TAG, "❌ 广告总开关已关闭");
            return;
        }
        
        if (!com.priratra.chengziqipao.AdConfig.isRewardVideoAdsEnabled()) {
            Log.e(TAG, "❌ 激励视频广告开关已关闭");
            return;
        }
        Log.i(TAG, "✅ 广告开关正常");
        
        // 2. 检查广告位ID
        Log.i(TAG, "2. 检查广告位配置...");
        // Uses the same "All" lookup as diagnosePlacementIds, and both null and empty count as
        // unconfigured.
        String placementId = (String) AdUnitIdResolver.getRewardedAdUnitIds(context).get("All");
        if (placementId == null || placementId.isEmpty()) {
            Log.e(TAG, "❌ 激励视频广告位ID未配置");
            return;
        }
        Log.i(TAG, "✅ 广告位ID: " + placementId);
        
        // 3. 检查SDK状态
        Log.i(TAG, "3. 检查SDK状态...");
        TakuAdManager adManager = TakuAdManager.getInstance();
        // Initialization is checked last, so an uninitialized SDK is reported only after both
        // switches and the placement id have passed.
        if (!adManager.isInitialized()) {
            Log.e(TAG, "❌ SDK未初始化");
            return;
        }
        Log.i(TAG, "✅ SDK已初始化");
        
        // 4. 尝试加载广告
        Log.i(TAG, "4. 尝试加载广告...");

        Log.i(TAG, "=== 诊断完成 ===");
    }
}
