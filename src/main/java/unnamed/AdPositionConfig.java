/*
 * Keeps one process-wide user ad config and uses it to answer whether a page may show a timed
 * interstitial and whether the click-novel and out-ads-back switches are on; each switch counts as
 * on only when its value is exactly 1. The field is volatile and each check copies it to a local
 * first, so a concurrent setUserAdConfig cannot swap it between the null check and the read.
 */
package unnamed;

import com.priratra.chengziqipao.api.model.SystemInfoResponse;

import java.util.List;

/**
 * 插屏位置配置：用户广告配置中哪些页面允许定时插屏，以及进出阅读界面、外置模式回主页的插屏开关。
 * Nothing is allowed until a user ad config has been set.
 */
public final class AdPositionConfig {

    private static final AdPositionConfig INSTANCE = new AdPositionConfig();

    private volatile SystemInfoResponse.UserAdConfig userAdConfig;

    private AdPositionConfig() {
    }

    public static AdPositionConfig getInstance() {
        return INSTANCE;
    }

    public void setUserAdConfig(SystemInfoResponse.UserAdConfig config) {
        userAdConfig = config;
    }

    /** pageCode: search, detail, read, home, welfare, profile, category */
    public boolean isPageAllowed(String pageCode) {
        SystemInfoResponse.UserAdConfig config = userAdConfig;
        List<String> pages = config == null ? null : config.getPageInterstitialPages();
        return pages != null && pages.contains(pageCode);
    }

    public boolean isClickNovelAllowed() {
        SystemInfoResponse.UserAdConfig config = userAdConfig;
        return config != null && config.getClickNovel() == 1;
    }

    public boolean isOutAdsBackAllowed() {
        SystemInfoResponse.UserAdConfig config = userAdConfig;
        return config != null && config.getOutAdsBack() == 1;
    }
}
