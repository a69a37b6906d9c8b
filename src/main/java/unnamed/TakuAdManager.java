/*
 * Single entry point to the ad SDK. It holds the reward video, interstitial, splash, banner and
 * native managers and forwards load, show, listener and lifecycle calls to them. initSdk reads the
 * app id and key through AdUnitIdResolver and initializes ATSDK once per app id, recording this in
 * isInitialized and appId. A changed id first releases all ads. Unit ids set through updateAdIds
 * take priority, and empty ones fall back to AdUnitIdResolver. RewardedAdListener renames the
 * reward callbacks through default methods, and AdTriggerEvent labels why a load was requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATSDK;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

public class TakuAdManager {


    /**
     * The five managers are fetched once at construction and are final. releaseAllAds and later
     * loads therefore act on the same objects.
     */
    public final RewardVideoManager rewardedAd = RewardVideoManager.getInstance();

    public final InterstitialAdController interstitialAd = InterstitialAdController.getInstance();

    public final SplashAdManager splashAd = SplashAdManager.getInstance();

    public final BannerManager bannerAd = BannerManager.getInstance();

    public final NativeAdManager nativeAd = NativeAdManager.getInstance();


    // 广告ID和配置
    public boolean isInitialized = false;
    /**
     * The id the SDK was last initialized with. It is empty before the first init and after
     * releaseAllAds. Example: after init with "a1", a call that resolves "a1" returns early, while
     * "b2" releases everything and initializes again.
     */
    public String appId = "";
    /**
     * Generated once when the instance is built. getGroupId returns it unchanged, and
     * releaseAllAds keeps it.
     */
    public String groupId = Tools.generateGroupId(); // 生成组ID
    /**
     * Empty means no override, and the getter then asks AdUnitIdResolver. The same holds for the
     * two ids below.
     */
    public String bannerId ="";// 横幅广告ID
    public String interstitialId = "";// 插页广告ID
    public String rewardedId = "";// 激励视频ID


    /**
     * 获取TakuSDK单例实例（静态内部类实现，线程安全）
     * @return TakuAdManager单例
     */
    public static TakuAdManager getInstance() {
        // The holder's static field is created during class initialization, which the JVM performs
        // once, so every call returns the same manager.
        return AdManagerSingletonHolder.getInstance();
    }

    /**
     * 创建横幅广告视图
     * @param context 上下文
     * @param adUnitId 广告单元ID
     * @param bannerContainer 横幅容器
     * @return 横幅广告视图
     */
    public ATBannerView createBannerView(Context context, String adUnitId,
                                         ViewGroup bannerContainer, AdTriggerPoint adTriggerPoint) {
        return bannerAd.loadBanner(context, adUnitId, bannerContainer, adTriggerPoint);
        }


    /** 释放所有广告资源并重置SDK初始化状态 */
    public void releaseAllAds() {
        // Every manager is torn down before the flags are reset, so a later initSdk sees
        // isInitialized false and initializes again. groupId and the unit id overrides are kept.
        Log.i("TakuSDKMgr", ">>> Releasing all ad resources");
        rewardedAd.destroy();
        interstitialAd.destroy();
        splashAd.release();
        bannerAd.destroy();
        nativeAd.release();
        isInitialized = false;
        appId = "";
        Log.i("TakuSDKMgr", ">>> Releasing all ad resources");
    }


    public void loadInterstitialAd(Context activity, String adUnitId,AdTriggerEvent eventName) {
        // Forwards straight to the controller. Loading here does not check isInitialized.
        interstitialAd.requestLoad(activity,adUnitId,eventName);
    }

    /**
     * 加载激励视频广告
     * @param activity 活动上下文
     * @param adUnitId 广告单元ID
     * @param eventName 触发事件
     */
    public void loadRewardedAd(Context activity, String adUnitId,AdTriggerEvent eventName) {
        // The trigger event is passed through unchanged to bindPlacement.
        rewardedAd.bindPlacement(activity,adUnitId, eventName);
    }

    /**
     * 获取横幅广告ID
     * @return 横幅广告ID
     */
    public String getBannerId(Context context) {
        // Example: while bannerId is "", the resolver's id is returned. After updateAdIds("b1",
        // null, null), "b1" is returned and the resolver is not called.
        return (bannerId == null || bannerId.isEmpty())
                ? AdUnitIdResolver.getBannerId(context)
                : bannerId;
    }

    /** 获取当前激活的广告类型 */
    public String getActiveAdType() {
        // Only the interstitial is checked: "interstitial" while one is on screen, else an empty
        // string.
        if (interstitialAd.isAdActive()) return "interstitial";
        return "";
    }

    /**
     * 获取组ID
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * 获取插页广告ID
     * @return 插页广告ID
     */
    public String getInterstitialId(Context context) {
        // Same override-then-resolver rule as getBannerId.
        return (interstitialId == null || interstitialId.isEmpty())
                ? AdUnitIdResolver.getInterstitialId(context)
                : interstitialId;
    }

    /**
     * 获取激励视频ID
     * @return 激励视频ID
     */
    public String getRewardedId(Context context) {
        // Same override-then-resolver rule as getBannerId.
        return (rewardedId == null || rewardedId.isEmpty())
                ? AdUnitIdResolver.getRewardedId(context)
                : rewardedId;
    }

    /**
     * 初始化TakuSDK；appId 变更时先释放资源再重新初始化
     * @param context 应用上下文
     */
    public void initSdk(Context context) {
        Log.i("TakuSDKMgr", ">>> Initializing Taku SDK with configured credentials");

        try {
            // Both values are resolved before the early-return check, so an exception from the
            // resolver is caught and logged as an init failure.
            String resolvedAppId = AdUnitIdResolver.getAppId(context);
            String resolvedAppKey = AdUnitIdResolver.getAppKey(context);

            if (isInitialized) {

                // An empty resolved id counts as no change, so an SDK that is already initialized
                // is never initialized again with an empty id.
                if (TextUtils.isEmpty(resolvedAppId) || resolvedAppId.equals(appId)) {
                    Log.d("TakuSDKMgr", "SDK \u5bb8\u63d2\u57b5\u6fee\u5b2a\u5bf2\u951b\u5b49ppID \u93c8\ue044\u5f49\u9356\u6835\u7d1d\u74ba\u5ba0\u7e43");
                    return;
                }
                Log.w("TakuSDKMgr", ">>> AppID \u5bb8\u63d2\u5f49\u93c7?(\u93c3?" + appId + ", \u93c2?" + resolvedAppId + ")\u951b\u5c84\u6522\u59e3\u4f79\u68eb SDK \u9a9e\u5815\u5678\u93c2\u677f\u57b5\u6fee\u5b2a\u5bf2");
                // Ads loaded under the old id are torn down before ATSDK.init runs again.
                releaseAllAds();
            }


            // Network debug logging is switched on at every init.
            ATSDK.setNetworkLogDebug(true);

            ATSDK.init(context, resolvedAppId, resolvedAppKey);

            // These are set only when ATSDK.init returns normally. On an exception they keep their
            // previous values, which after a release means false and an empty appId.
            isInitialized = true;
            appId = resolvedAppId;
            Log.i("TakuSDKMgr", ">>> Taku SDK initialized");
        } catch (Exception e) {
            Log.e("TakuSDKMgr", "Taku SDK initialization failed", e);
        }
    }

    /** 插页广告是否正在展示（callers read it as "is any ad showing"） */
    public boolean isInterstitialShowing() {
        return interstitialAd.isAdActive();
    }

    /** 检查SDK是否已初始化 */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 检查插页广告控制器的可用状态
     */
    public boolean isInterstitialAdReady() {
        return interstitialAd.checkReady();
    }

    /**
     * 检查激励视频广告是否就绪
     */
    public boolean isRewardedVideoReady() {
        return rewardedAd.isAdReadyPublic();
    }



    /** 清理激励视频和插页广告缓存 */
    public void clearAdCaches() {
        // Counterpart of preloadAds: it calls onBackground on the same two managers that
        // preloadAds resumes.
        rewardedAd.onBackground();
        interstitialAd.onBackground();
    }


    /** 预加载激励视频和插页广告 */
    public void preloadAds(Context context) {
        // Only reward video and interstitial are preloaded. Splash has its own entry,
        // preloadSplashAd.
        rewardedAd.onForeground(context);
        interstitialAd.onForeground(context);
    }

    public void preloadSplashAd(Context context) {
        this.splashAd.preload(context);
    }

    /**
     * 设置横幅广告事件监听器
     *
     * @param listener 事件监听器
     */
    public void setBannerListener(BannerAdListener listener) {
        bannerAd.setListener(listener);
    }

    /**
     * 动态更新广告ID，空值不更新
     * @param newBannerId 新的横幅广告ID
     * @param newInterstitialId 新的插页广告ID
     * @param newRewardedId 新的激励视频ID
     */
    public void updateAdIds(String newBannerId, String newInterstitialId, String newRewardedId) {
        // Each id is updated independently, and a null or empty value leaves that id unchanged.
        // Example: updateAdIds(null, "i2", "") changes only interstitialId, to "i2".
        if (newBannerId != null && !newBannerId.isEmpty()) {
            this.bannerId = newBannerId;
            Log.i("TakuSDKMgr", "\u9354\u3126\u20ac\u4f7d\ue195\u7f03?Banner ID: " + newBannerId);
        }

        if (newInterstitialId != null && !newInterstitialId.isEmpty()) {
            this.interstitialId = newInterstitialId;
            Log.i("TakuSDKMgr", "\u9354\u3126\u20ac\u4f7d\ue195\u7f03?Interstitial ID: " + newInterstitialId);
        }

        if (newRewardedId != null && !newRewardedId.isEmpty()) {
            this.rewardedId = newRewardedId;
            Log.i("TakuSDKMgr", "\u9354\u3126\u20ac\u4f7d\ue195\u7f03?Rewarded Video ID: " + newRewardedId);
        }
    }

    /**
     * 设置插页广告事件监听器
     * @param listener 事件监听器
     */
    public void setInterstitialListener(InterstitialAdListener listener) {
        interstitialAd.setAdCallback(listener);
    }

    /**
     * 设置激励视频事件监听器
     * @param listener 事件监听器
     */
    public void setRewardedListener(AdSdkListener listener) {
        // Takes the base AdSdkListener, so a RewardedAdListener can be passed and receives its
        // renamed callbacks through the default methods.
        rewardedAd.setCallback(listener);
    }

    /**
     * 显示插页广告
     * @param activity 活动上下文
     * @param adTriggerPoint 触发点
     * @return 是否显示成功
     */
    public boolean showInterstitialAd(Activity activity,AdTriggerPoint adTriggerPoint) {
        return interstitialAd.showAd(activity,adTriggerPoint);
    }

    /**
     * 显示插页广告（带额外选项）
     * @param activity 活动上下文
     * @param adTriggerPoint 触发点
     * @return 是否显示成功
     */
    public boolean showInterstitialWithOptions(Activity activity, AdTriggerPoint adTriggerPoint, boolean autoBalanceSwitch, int lockInMODE, int bEdgeOf) {
        // autoBalanceSwitch, lockInMODE and bEdgeOf are passed to showAdWithReport unchanged.
        return interstitialAd.showAdWithReport(activity, adTriggerPoint, autoBalanceSwitch,lockInMODE,bEdgeOf);
    }


    /**
     * 显示激励视频广告
     * @param activity 活动上下文
     * @return 是否显示成功
     */
    public boolean showRewardedAd(Activity activity,AdTriggerPoint adTriggerPoint) {
        return rewardedAd.showWithActivity(activity,adTriggerPoint);
    }

    /**
     * 显示激励视频广告（带额外选项）
     * @param activity 活动上下文
     * @param adTriggerPoint 触发点
     * @return 是否显示成功
     */
    public boolean showRewardedWithOptions(Activity activity, AdTriggerPoint adTriggerPoint, boolean autoBalanceSwitch, int lockInMODE, int bEdgeOf) {
        // The extra options are passed to showInternal unchanged.
        return rewardedAd.showInternal(activity, adTriggerPoint, autoBalanceSwitch,lockInMODE,bEdgeOf);
    }

    // 单例持有类，线程安全
    public static abstract class AdManagerSingletonHolder {
        /**
         * Built during initialization of this holder class, which runs once, so every getInstance
         * call returns this object.
         */
        public static final TakuAdManager INSTANCE = new TakuAdManager();

        public static TakuAdManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 横幅广告事件监听器接口
     */
    public interface BannerAdListener {
        /**
         * 广告成功加载回调
         */
        void onAdLoaded();
        /**
         * 广告展示回调
         * @param placementId 广告位ID
         */
        void onAdShow(String placementId);
        /**
         * 广告点击回调
         * @param placementId 广告位ID
         */
        void onAdClicked(String placementId);
        /**
         * 广告加载失败回调
         * @param placementId 广告位ID
         * @param error 错误信息
         */
        void onAdLoadFailed(String placementId, String error);
    }

    /**
     * 插页广告事件监听器接口
     */
    public interface InterstitialAdListener {

        /**
         * 广告成功加载回调
         */
        void onAdLoaded();
        /**
         * 广告展示回调
         * @param placementId 广告位ID
         */
        void onAdShow(String placementId);
        /**
         * 广告点击回调
         * @param placementId 广告位ID
         */
        void onAdClicked(String placementId);
        /**
         * 广告关闭回调
         * @param placementId 广告位ID
         */
        void onAdClosed(String placementId);
        /**
         * 广告加载失败回调
         * @param placementId 广告位ID
         * @param error 错误信息
         */
        void onAdLoadFailed(String placementId, String error);
    }
    /**
     * 激励视频事件监听器：RewardVideoManager 的回调
     */
    public interface AdSdkListener {
        /**
         * The reward video finished loading.
         */
        void onAdLoaded();

        /**
         * Loading failed, with the SDK's error code and message.
         */
        void onAdLoadFailed(String code, String message);

        /** 开始播放 */
        void onAdShown(String placementId);

        /** 播放结束 */
        void onAdCompleted(String placementId);

        /** 获得奖励（每次展示最多一次） */
        void onRewardVerified(String placementId);

        /**
         * Showing failed for placementId, with the error code and message.
         */
        void onAdShowFailed(String placementId, String code, String message);

        /**
         * The ad for placementId was closed.
         */
        void onAdClosed(String placementId);
    }

    /**
     * 激励视频广告事件监听器接口（广告页使用的回调名）。
     * Its callers read the names this way, so the events are handed on accordingly.
     */
    public interface RewardedAdListener extends AdSdkListener {
        /**
         * 广告成功加载回调
         */
        void onAdLoaded();
        /**
         * 获得奖励回调
         * @param placementId 广告位ID
         */
        void onAdShow2(String placementId);
        /**
         * 广告播放结束回调
         * @param placementId 广告位ID
         */
        void onAdClicked2(String placementId);
        /**
         * 广告关闭回调
         * @param placementId 广告位ID
         */
        void onAdClosed(String placementId);
        /**
         * 广告开始播放回调
         * @param placementId 广告位ID
         */
        void onAdPlayEnd(String placementId);
        /**
         * 广告播放失败回调
         * @param placementId 广告位ID
         * @param code 错误码
         * @param message 错误信息
         */
        void onRewarded(String placementId, String code, String message);

        /**
         * 广告加载失败回调
         * @param placementId 广告位ID
         * @param error 错误信息
         */
        void onAdLoadFailed(String placementId, String error);

        /**
         * onAdLoaded, onAdClosed and onAdLoadFailed have the same signatures as in AdSdkListener,
         * so one implementation serves both. The defaults below hand the remaining events on to
         * the renamed methods.
         */
        @Override
        default void onAdShown(String placementId) {
            // The play-start event arrives as onAdPlayEnd.
            onAdPlayEnd(placementId);
        }

        @Override
        default void onAdCompleted(String placementId) {
            // The play-end event arrives as onAdClicked2.
            onAdClicked2(placementId);
        }

        @Override
        default void onRewardVerified(String placementId) {
            // The reward event arrives as onAdShow2.
            onAdShow2(placementId);
        }

        @Override
        default void onAdShowFailed(String placementId, String code, String message) {
            // A show failure arrives as onRewarded, with its code and message.
            onRewarded(placementId, code, message);
        }
    }



    /**
     * 触发广告加载的事件枚举。
     */
    public enum AdTriggerEvent {
        /**
         * Each constant names a reason passed to loadInterstitialAd or loadRewardedAd. This class
         * only forwards it.
         */
        APP_START,
        SDK_INIT_SUCCESS,
        PAGE_ENTER,
        USER_SHOW_ATTEMPT_NOT_READY,
        AFTER_AD_SHOW,
        AFTER_AD_CLOSE,
        COLD_START_RESERVE,
        COLD_START_ENRICHMENT,
        PLAY_START_PREFETCH,
        EMPTY_INVENTORY,


        CACHE_EXPIRED,
        SHOW_ATTEMPT_NOT_READY,


        PLAY_FAILED_RECOVERY,
        CLOSE_FALLBACK,


        RESERVE_MAINTENANCE,
        CACHE_RECHECK,

        ACTIVITY_RESUME,
        OTHER_EXISTING_TRIGGER;


        /**
         * 获取所有枚举值
         */
        public static AdTriggerEvent[] getAll() {
            // Returns all eighteen constants in declaration order, the same contents as values().
            // A new array is built on each call.
            return new AdTriggerEvent[]{
                    APP_START, SDK_INIT_SUCCESS, PAGE_ENTER,
                    USER_SHOW_ATTEMPT_NOT_READY, AFTER_AD_SHOW, AFTER_AD_CLOSE,
                    COLD_START_RESERVE, COLD_START_ENRICHMENT,
                    PLAY_START_PREFETCH, EMPTY_INVENTORY,
                    CACHE_EXPIRED, SHOW_ATTEMPT_NOT_READY,
                    PLAY_FAILED_RECOVERY, CLOSE_FALLBACK,
                    RESERVE_MAINTENANCE, CACHE_RECHECK,
                    ACTIVITY_RESUME, OTHER_EXISTING_TRIGGER
            };
        }
    }



}
