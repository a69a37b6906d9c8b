/*
 * Builds and hands off ad-event records: reportAdBehavior logs the event with readable labels from
 * the two private lookup methods, scales the price by 0.97, adds the app package name from
 * MyApplication's context, and passes the record to the shared AdBehaviorTracker instance. The
 * type and behavior codes are plain int constants, and nothing checks that a caller's value is one
 * of them. Any exception inside the report is caught and logged, so a failed report is never
 * thrown back to the caller.
 */
package com.priratra.chengziqipao;

import android.util.Log;

import com.priratra.chengziqipao.utils.AdBehaviorTracker;

/**
 * 广告行为上报工具类
 *
 * 用于在各种广告展示、点击、请求时调用，上报广告相关数据
 */
public class AdBehaviorReporter {

    private static final String TAG = "AdBehaviorReporter";


    // 广告类型定义
    public static final int AD_TYPE_REWARD_VIDEO = 1;  // 激励视频
    /**
     * Type codes skip 3 and 6; a code outside this set is still reported unchanged and only its
     * log label becomes 未知(n).
     */
    public static final int AD_TYPE_SPLASH = 2;        // 开屏广告
    public static final int AD_TYPE_INTERSTITIAL = 4;  // 插屏广告
    public static final int AD_TYPE_NATIVE = 5;        // 原生广告
    public static final int AD_TYPE_BANNER = 7;        // Banner广告

    // 广告行为定义
    public static final int AD_BEHAVIOR_REQUEST = 1;   // 广告请求
    public static final int AD_BEHAVIOR_SHOW = 2;      // 广告展示
    public static final int AD_BEHAVIOR_SKIP = 3;      // 广告跳过
    public static final int AD_BEHAVIOR_CLOSE = 4;     // 广告关闭
    public static final int AD_BEHAVIOR_CLICK = 5;     // 广告点击

    /**
     * 核心上报方法
     *
     * @param adType 广告类型
     * @param behaviorType 行为类型
     * @param groupId 广告组ID
     * @param requestId 广告请求ID
     * @param adUniqueId 广告唯一ID
     * @param placementId 广告位ID
     * @param adSource 广告来源
     * @param secondPrice 价格（上报时乘以 0.97）
     * @param scenarioName 场景名称
     * @param isDeveloperTest 是否是开发者测试
     * @param daySpeed 当日计数
     * @param pieceSpeed 累计计数
     * @param adTrigger 广告触发点
     */
    public static void reportAdBehavior(int adType, int behaviorType, String groupId,
                                        String requestId, String adUniqueId, String placementId, String adSource,
                                        double secondPrice, String scenarioName,
                                        boolean isDeveloperTest, int daySpeed, int pieceSpeed, String adTrigger) {
        try {
            // 额外调试日志 - 准备上报
            Log.i(TAG, "========================================");
            Log.i(TAG, "=== 执行广告埋点上报 ===");
            Log.i(TAG, "广告类型：" + getAdTypeDescription(adType));
            Log.i(TAG, "行为：" + getBehaviorDescription(behaviorType));
            Log.i(TAG, "groupId: " + groupId);
            Log.i(TAG, "adUniqueId: " + adUniqueId);
            Log.i(TAG, "adRequestId: " + requestId);
            Log.i(TAG, "placementId: " + placementId);
            Log.i(TAG, "========================================");

            AdBehaviorTracker tracker = AdBehaviorTracker.getInstance();

            // Read on every call from the application-wide context, so each record carries the
            // package of the running app.
            String packageName1 = MyApplication.getContext().getPackageName();
            // Only this scaled value reaches the tracker, e.g. a secondPrice of 10.0 is reported
            // as 9.7 and 0.0 stays 0.0.
            double v = secondPrice * 0.97;
            // 创建上报对象
            AdBehaviorTracker.AdBehaviorData data = tracker.createAdBehaviorData(
                    groupId,        // 广告组ID
                    requestId,      // 广告请求ID
                    adUniqueId,     // 广告唯一ID
                    behaviorType,   // 行为类型（请求/展示/点击/跳过/关闭）
                    packageName1,     // 应用包名
                    adType,         // 广告类型（激励视频/开屏/插屏/原生/Banner）
                    adSource,       // 广告平台/渠道
                    v,  // 转换后的价格
                    placementId,       // 广告位ID
                    scenarioName,          // 场景名称
                    isDeveloperTest,         // 是否是开发者测试
                    daySpeed,         // 当日计数
                    pieceSpeed,             // 累计计数
                    adTrigger             // 广告触发点

            );

            // 上报
            tracker.trackAdBehavior(data);
            // Logs the record through its toString after it was handed to the tracker.
            Log.d(TAG, "上报的数据" + data);

            // Reached only when trackAdBehavior returned without throwing; otherwise the catch
            // below logs the failure instead.
            Log.i(TAG, ">>> [上报已入队] ID: " + adUniqueId +
                    ", 类型：" + adType +
                    ", 行为：" + behaviorType);
            Log.i(TAG, "========================================");

        } catch (Exception e) {
            Log.e(TAG, "记录广告行为失败", e);
        }
    }



    /**
     * 获取广告类型描述
     */
    private static String getAdTypeDescription(int adType) {
        // Labels are for the log only and never go into the record; an unknown code such as 3
        // prints as 未知(3).
        switch (adType) {
            case AD_TYPE_REWARD_VIDEO:
                return "激励视频";
            case AD_TYPE_SPLASH:
                return "开屏广告";
            case AD_TYPE_INTERSTITIAL:
                return "插屏广告";
            case AD_TYPE_NATIVE:
                return "原生广告";
            case AD_TYPE_BANNER:
                return "Banner广告";
            default:
                return "未知(" + adType + ")";
        }
    }

    /**
     * 获取行为描述
     */
    private static String getBehaviorDescription(int behavior) {
        // Same scheme as the type labels: 1 to 5 map to names, anything else such as 6 prints as
        // 未知(6).
        switch (behavior) {
            case AD_BEHAVIOR_REQUEST:
                return "请求";
            case AD_BEHAVIOR_SHOW:
                return "展示";
            case AD_BEHAVIOR_SKIP:
                return "跳过";
            case AD_BEHAVIOR_CLOSE:
                return "关闭";
            case AD_BEHAVIOR_CLICK:
                return "点击";
            default:
                return "未知(" + behavior + ")";
        }
    }
}
