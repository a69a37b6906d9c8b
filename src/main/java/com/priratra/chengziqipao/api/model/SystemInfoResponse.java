/*
 * Gson maps the whole system info answer into this tree. code and message sit at the top, and data
 * holds the ad id and two user ad configs, one for normal users and one for members.
 * SystemInfoService treats code 200 as success and otherwise passes the message on. Every field is
 * read-only, and missing ints stay 0, so each switch reads as off when absent.
 */
package com.priratra.chengziqipao.api.model;

/**
 * GET /api/system/info：广告 ID 与用户广告配置
 */
public class SystemInfoResponse {
    /**
     * Only 200 counts as success in SystemInfoService.
     */
    private int code;
    private String message;
    private Data data;

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private Ad ad;
        private UserAdConfig userAdConfigNormal;
        private UserAdConfig userAdConfigMember;

        public Ad getAd() { return ad; }
        public UserAdConfig getUserAdConfigNormal() { return userAdConfigNormal; }
        public UserAdConfig getUserAdConfigMember() { return userAdConfigMember; }
    }

    public static class Ad {
        private int id;

        public int getId() { return id; }
    }

    /** 用户广告配置（普通用户 / 会员） */
    public static class UserAdConfig {
        private int userType;
        private int pageInterstitialAd;
        private int pageInterstitialInterval;
        private int globalInterstitialAd;
        private int globalInterstitialInterval;
        private java.util.List<String> pageInterstitialPages;
        private int clickNovel;
        private int outAdsBack;

        public int getUserType() { return userType; }
        /** 1 = 页面定时插屏开启 */
        public int getPageInterstitialAd() { return pageInterstitialAd; }
        /** 页面定时插屏间隔（秒） */
        public int getPageInterstitialInterval() { return pageInterstitialInterval; }
        /** 1 = 全局定时插屏开启（不看页面） */
        public int getGlobalInterstitialAd() { return globalInterstitialAd; }
        /**
         * Interval for the global timed interstitial. AdConfig reports 0 when no user config is
         * set.
         */
        public int getGlobalInterstitialInterval() { return globalInterstitialInterval; }
        /** 允许页面定时插屏的页面（search、detail、read、home、welfare、profile、category） */
        public java.util.List<String> getPageInterstitialPages() { return pageInterstitialPages; }
        /** 1 = 进出阅读界面展示插屏 */
        public int getClickNovel() { return clickNovel; }
        /** 1 = 外置模式回到主页展示插屏 */
        public int getOutAdsBack() { return outAdsBack; }
    }
}
