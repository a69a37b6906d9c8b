package com.priratra.chengziqipao.utils;

import android.content.Context;
import android.util.Log;

/**
 * 横幅广告开关：读取福利配置下发并缓存的 welfare_banner_ad（缺省为开）
 */
public final class AdSwitchChecker {

    private AdSwitchChecker() {
    }

    /**
     * @param onLoad true when asked before a load, false on the rechecks after load results
     */
    public static boolean canShowBanner(Context context, boolean onLoad) {
        int value = context.getSharedPreferences("welfare_ad_config", Context.MODE_PRIVATE)
                .getInt("welfare_banner_ad", 1);
        if (onLoad) {
            Log.d("AdSwitchChecker", "横幅广告开关: " + value);
        }
        return value != 0;
    }
}
