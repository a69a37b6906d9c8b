/*
 * Fixed set of places where an ad can be shown, each named by ad kind (rewarded, interstitial,
 * banner) and by location. getValue returns the constant's own name, so renaming a constant
 * changes the value that gets reported.
 */
package com.priratra.chengziqipao.utils;

/**
 * 广告触发点：展示广告的位置，随广告行为一起上报
 */
public enum AdTriggerPoint {
    REWARDED_MAIN,
    REWARDED_READER,
    REWARDED_LISTEN,
    REWARDED_LISTEN_DETAIL,
    REWARDED_CHAT,
    REWARDED_OUT,
    REWARDED_CHUANSHU,
    REWARDED_READER_OPEN,
    REWARDED_CHUANSHU_UPDATE,
    REWARED_FREEAD,
    INTER_MAIN,
    INTER_OUT,
    INTER_OUT_IN_MAIN,
    INTER_OUT_READ,
    INTER_IN_READ,
    INTER_HOME_TIMING,
    INTER_CATEGORY_TIMING,
    INTER_DETAIL_TIMING,
    INTER_DRAMA_TIMING,
    INTER_PROFILE_TIMING,
    INTER_READ_TIMING,
    INTER_SEARCH_TIMING,
    INTER_VIDEO_TIMING,
    INTER_WELFARE_TIMING,
    BANNER_READ_BOTTOM;

    /** The name reported as the trigger point. */
    public String getValue() {
        return name();
    }
}
