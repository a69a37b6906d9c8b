/*
 * Holds the ad configuration for the whole process in static fields and turns it into ready-to-use
 * answers with fallbacks. A server config arrives through updateFromServer, which keeps it in
 * memory and also writes it as Gson JSON to the ad_config_prefs preferences. At startup,
 * loadLocalConfig reads that JSON back, but only when nothing is in memory yet, so a fresher
 * server copy is never replaced. updateFromServer writes to preferences only after loadLocalConfig
 * has set appContext. The getters check serverConfig for null and fall back to fixed defaults. The
 * user config and the welfare switches are set by plain setters and read by the is... checks.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.priratra.chengziqipao.api.model.AdConfigData;
import com.priratra.chengziqipao.api.model.SystemInfoResponse;

import java.util.Collections;
import java.util.List;

/**
 * 广告配置（进程内静态存储）：服务端广告配置、福利广告开关、用户广告配置
 * 服务端配置同时保存到 ad_config_prefs，下次启动由 loadLocalConfig 先行恢复
 */
public class AdConfig {

    /** 开屏广告总开关 */
    public static boolean ENABLE_SPLASH_ADS = true;

    /**
     * Used whenever the chosen button setting is missing or its text is null or empty.
     */
    private static final String DEFAULT_BUTTON_TEXT = "看广告";

    private static Context appContext;
    /**
     * May be replaced and read from different threads, and volatile makes a new config visible to
     * readers at once. Getters such as getServerStatusType copy it to a local first, so the null
     * check and the read see the same object.
     */
    private static volatile AdConfigData serverConfig;
    /** True once the server (not the local copy) delivered a config in this process */
    private static volatile boolean serverAdConfigReady;
    /**
     * Set only through setCurrentUserAdConfig. While it is null, the interstitial checks below
     * report off and an interval of 0.
     */
    private static volatile SystemInfoResponse.UserAdConfig currentUserAdConfig;

    // 福利广告开关（1 开 0 关）
    private static int welfareSplashAd = 0;
    /**
     * Reward, banner, feed and interstitial start on until a welfare config sets them. The checks
     * below treat only 1 as on, so a value such as 2 switches the ad off.
     */
    private static int welfareRewardAd = 1;
    private static int welfareBannerAd = 1;
    private static int welfareFeedAd = 1;
    private static int welfareInterAd = 1;

    /** 恢复上次保存的服务端配置 */
    public static void loadLocalConfig(Context context) {
        // The application context outlives any activity, so it can be kept in a static field.
        // prefs() and the write in updateFromServer both depend on it being set here.
        appContext = context.getApplicationContext();
        String saved = prefs().getString("server_config", null);
        // A config the server already delivered in this process wins over the saved copy. A
        // restored copy leaves serverAdConfigReady false, which is how callers tell the two apart.
        if (saved != null && serverConfig == null) {
            serverConfig = new Gson().fromJson(saved, AdConfigData.class);
        }
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE);
    }

    /** 服务端配置更新；未下发 statusType 时保留当前值 */
    public static void updateFromServer(AdConfigData data) {
        if (data == null) return;
        AdConfigData old = serverConfig;
        // A response without statusType inherits the previous mode. For example, an old value of 2
        // and a new null leave 2. With no previous config it stays null, and getServerStatusType
        // then answers 3. The incoming object itself is modified.
        if (data.getStatusType() == null && old != null) {
            data.setStatusType(old.getStatusType());
        }
        serverConfig = data;
        serverAdConfigReady = true;
        if (appContext != null) {
            // apply writes in the background. The saved JSON is what loadLocalConfig restores on
            // the next start.
            prefs().edit().putString("server_config", new Gson().toJson(data)).apply();
        }
    }

    public static AdConfigData getServerConfig() { return serverConfig; }

    public static boolean hasServerConfig() { return serverConfig != null; }

    public static boolean isServerAdConfigReady() { return serverAdConfigReady; }

    /** 启动模式，未下发时按外置模式 3 */
    public static int getServerStatusType() {
        AdConfigData c = serverConfig;
        // The null check on getStatusType keeps the unboxing from failing.
        return c != null && c.getStatusType() != null ? c.getStatusType() : 3;
    }

    public static int getServerNumberOfAds() {
        AdConfigData c = serverConfig;
        // Zero or negative counts fall back to 3, and so does a missing field, which Gson leaves
        // at 0.
        return c != null && c.getNumberOfAds() > 0 ? c.getNumberOfAds() : 3;
    }

    public static int getServerButtonCooldown() {
        // Both a missing config and a config without the field give 0.
        return serverConfig != null ? serverConfig.getButtonCooldown() : 0;
    }

    public static int getServerCombineInterstitial() {
        // With no config at all the default is 1 (combined on). A loaded config that lacks the
        // field yields 0, which reads as off.
        return serverConfig != null ? serverConfig.getCombineInterstitial() : 1;
    }

    public static boolean isCombineInterstitialEnabled() { return getServerCombineInterstitial() == 1; }

    public static String getServerImageOfAds() {
        return serverConfig != null ? serverConfig.getImageOfAds() : null;
    }

    public static String getServerOpenScreenImage() {
        return serverConfig != null ? serverConfig.getOpenScreenImage() : null;
    }

    public static String getServerTitleOfAds() {
        return serverConfig != null ? serverConfig.getTitleOfAds() : null;
    }

    /** 第 count 次广告的背景图（imageJson），超出取最后一张；没有时 null */
    public static String getImageOfAdsByAdCount(int count) {
        List<String> images = serverConfig != null ? serverConfig.getImageJson() : null;
        if (images == null || images.isEmpty()) return null;
        // Clamps the index into range. With 3 images, count 5 picks index 2 and count -1 picks
        // index 0.
        return images.get(Math.max(0, Math.min(count, images.size() - 1)));
    }

    public static List<String> getPopupWords() {
        List<String> words = serverConfig != null ? serverConfig.getPopupWords() : null;
        // Returns an empty, unmodifiable list instead of null, so callers can iterate without a
        // check.
        return words != null ? words : Collections.emptyList();
    }

    /** buttonSettings[index]；没有时 null */
    private static AdConfigData.ButtonSetting buttonSetting(int index) {
        List<AdConfigData.ButtonSetting> list = serverConfig != null ? serverConfig.getButtonSettings() : null;
        // The size check guards the index, so a list with a single entry gives null for index 1.
        return list != null && list.size() > index ? list.get(index) : null;
    }

    private static String buttonText(int index) {
        AdConfigData.ButtonSetting setting = buttonSetting(index);
        String text = setting != null ? setting.getButton1Text() : null;
        // For example, index 1 whose text is "" returns DEFAULT_BUTTON_TEXT.
        return text != null && !text.isEmpty() ? text : DEFAULT_BUTTON_TEXT;
    }

    /** 内置模式按钮文字：buttonSettings[0] */
    public static String getBuiltInModeButtonText() { return buttonText(0); }

    /** 外置模式按钮文字：buttonSettings[1] */
    public static String getExternalModeButtonText() { return buttonText(1); }

    public static boolean isExternalModeButtonEnabled() {
        AdConfigData.ButtonSetting setting = buttonSetting(1);
        // A missing setting counts as disabled, and only enabled == 1 turns the button on.
        return setting != null && setting.getEnabled() == 1;
    }

    // ---- 用户广告配置（系统信息） ----

    public static void setCurrentUserAdConfig(SystemInfoResponse.UserAdConfig config) { currentUserAdConfig = config; }

    public static SystemInfoResponse.UserAdConfig getCurrentUserAdConfig() { return currentUserAdConfig; }

    public static boolean hasUserAdConfig() { return currentUserAdConfig != null; }

    public static boolean isGlobalInterstitialEnabled() {
        // Off when no user config is set. Only the value 1 counts as on.
        return currentUserAdConfig != null && currentUserAdConfig.getGlobalInterstitialAd() == 1;
    }

    public static int getGlobalInterstitialInterval() {
        // Gives 0 when no user config is set.
        return currentUserAdConfig != null ? currentUserAdConfig.getGlobalInterstitialInterval() : 0;
    }

    // ---- 福利广告开关 ----

    public static void setWelfareSplashAdValue(int value) { welfareSplashAd = value; }
    public static void setWelfareRewardAdValue(int value) { welfareRewardAd = value; }
    public static void setWelfareBannerAdValue(int value) { welfareBannerAd = value; }
    public static void setWelfareFeedAdValue(int value) { welfareFeedAd = value; }
    public static void setWelfareInterAdValue(int value) { welfareInterAd = value; }

    /** 广告总开关 */
    public static boolean isAdsEnabled() { return true; }

    /**
     * Only 1 enables the ad, and the same rule holds for the interstitial and banner checks below.
     */
    public static boolean isRewardVideoAdsEnabled() { return welfareRewardAd == 1; }

    public static boolean isInterstitialAdsEnabled() { return welfareInterAd == 1; }

    public static boolean isBannerAdsEnabled() { return welfareBannerAd == 1; }
}
