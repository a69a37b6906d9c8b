/*
 * Wires the app's ad interface to the TakuAdManager singleton: either initialize overload stores
 * the Context and starts the SDK, and the show methods find the current Activity through
 * BookCacheKt, register a listener, then ask the SDK to show. For rewarded ads, each show call
 * clears the shared rewardGranted flag. Its listener sets the flag in onRewardVerified and reads
 * it in onAdClosed, so the caller's completion callback runs only when the reward was verified
 * before the ad closed. preloadRewardAd and showBannerAd need an initialize call first; the show
 * methods instead depend on BookCacheKt returning an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.priratra.chengziqipao.AdManager;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * AdManager 的实现类
 */
public final class AdManagerImpl implements AdManager {
    
    /**
     * Set by either initialize overload. preloadRewardAd and showBannerAd do nothing while it is
     * null.
     */
    public Context appContext;
    // 本次激励广告是否已发放奖励
    public boolean rewardGranted = false;

    /**
     * Static accessors through which the nested listener classes read and write the flag on the
     * manager instance they were given.
     */
    public static final boolean getRewardGranted(AdManagerImpl manager) {
        return manager.rewardGranted;
    }

    public static final void setRewardGranted(AdManagerImpl manager, boolean granted) {
        manager.rewardGranted = granted;
    }
    
    @Override
    public void initialize(@NonNull Object context, @NonNull AdConfig config) {
        // The Object parameter is cast directly, so anything that is not a Context throws
        // ClassCastException here.
        this.appContext = (Context) context;
        TakuAdManager adSdk = TakuAdManager.getInstance();
        // The IDs are pushed into the SDK before the rewarded ID is read back, so the preload
        // below uses the configured ID. The app id and key start the SDK.
        adSdk.updateAdIds(config.getBannerAdId(), config.getInterstitialAdId(), config.getRewardedAdId());
        // The config is also passed to AdUnitIdResolver.save together with the context, before
        // initSdk starts the SDK.
        AdUnitIdResolver.save(this.appContext, config);
        adSdk.initSdk(this.appContext);
        Log.d("AdManager", "广告管理器动态广告ID已设置");
        
        // 预加载默认激励视频广告
        String rewardedId = adSdk.getRewardedId((Context) context);
        // Preloading is skipped when the SDK reports no rewarded ID, either null or empty, so an
        // unset ID in the config only means no preload.
        if (rewardedId != null && !rewardedId.isEmpty()) {
            adSdk.loadRewardedAd((Context) context, rewardedId,
                    TakuAdManager.AdTriggerEvent.SDK_INIT_SUCCESS);
            Log.d("AdManager", "已预加载激励视频广告");
        }
    }

    @Override
    public void initialize(@NonNull Object context) {
        this.appContext = (Context) context;
        TakuAdManager.getInstance().initSdk(this.appContext);
        Log.d("AdManager", "广告管理器初始化完成");
    }
    
    @Override
    public boolean isRewardAdReady() {
        return TakuAdManager.getInstance().isRewardedVideoReady();
    }
    
    @Override
    public void destroy() {
        TakuAdManager.getInstance().releaseAllAds();
        Log.d("AdManager", "广告管理器销毁");
    }
    
    @Override
    public void preloadRewardAd() {
        if (appContext == null) return;
        // Uses the same trigger event as the preload in initialize, and is likewise skipped for a
        // null or empty rewarded ID.
        String rewardedId = TakuAdManager.getInstance().getRewardedId(appContext);
        if (rewardedId != null && !rewardedId.isEmpty()) {
            TakuAdManager.getInstance().loadRewardedAd(appContext, rewardedId,
                    TakuAdManager.AdTriggerEvent.SDK_INIT_SUCCESS);
            Log.d("AdManager", "已预加载激励视频广告");
        }
    }
    
    @Override
    public int getButtonCooldown() {
        return BookCacheKt.getButtonCooldown();
    }
    
    @Override
    public void showBannerAd(@NonNull Object container) {
        if (appContext == null) return;
        // The container is cast to ViewGroup, so passing any other kind of object throws
        // ClassCastException.
        ViewGroup adContainer = (ViewGroup) container;
        String bannerId = TakuAdManager.getInstance().getBannerId(appContext);
        TakuAdManager.getInstance().createBannerView(appContext, bannerId, adContainer, AdTriggerPoint.BANNER_READ_BOTTOM);
    }
    
    @Override
    public void showRewardedAd(@NonNull Function0<Unit> onComplete) {
        Activity activity = BookCacheKt.getActivity();
        if (activity == null) {
            Log.e("AdManager", "当前Activity为空，无法显示广告");
            return;
        }

        AdManagerImpl adManager = this;
        // Clearing the flag before showing keeps a reward left over from an earlier ad from
        // satisfying the close check of this one.
        adManager.rewardGranted = false;
        String rewardedId = TakuAdManager.getInstance().getRewardedId(activity);
        if (rewardedId == null || rewardedId.isEmpty()) {
            Log.e("AdManager", "激励广告位ID为空，无法显示广告");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        TakuAdManager adSdk = TakuAdManager.getInstance();
        AdTriggerPoint triggerPoint = AdTriggerPoint.REWARDED_MAIN;
        // The listener is registered before showRewardedAd, so events raised by this show reach a
        // listener bound to this call's callback.
        adSdk.setRewardedListener(new ShowRewardListener(activity, adManager, onComplete));
        boolean shown = adSdk.showRewardedAd(activity, triggerPoint);
        // A false result only produces a log entry and a toast; onComplete is not called.
        if (!shown) {
            Log.w("AdManager", "广告未准备好，无法显示");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void showInterstitialAd() {
        // Shown in the current Activity; without one this returns without doing anything.
        Activity activity = BookCacheKt.getActivity();
        if (activity == null) return;
        
        String interstitialId = TakuAdManager.getInstance().getInterstitialId(activity);
        // The load request is followed at once by the show request in the same call; no readiness
        // check happens between them.
        TakuAdManager.getInstance().loadInterstitialAd(activity, interstitialId,
                TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY);
        TakuAdManager.getInstance().showInterstitialAd(activity, AdTriggerPoint.INTER_MAIN);
    }
    
    @Override
    public void showRewardedAd(@NonNull String position, @NonNull Function0<Unit> onComplete, @NonNull Function0<Unit> onClosed) {
        Activity activity = BookCacheKt.getActivity();
        if (activity == null) {
            Log.e("AdManager", "当前Activity为空，无法显示广告");
            onClosed.invoke();
            return;
        }

        AdManagerImpl adManager = this;
        adManager.rewardGranted = false;
        String rewardedId = TakuAdManager.getInstance().getRewardedId(activity);
        if (rewardedId == null || rewardedId.isEmpty()) {
            Log.e("AdManager", "激励广告位ID为空，无法显示广告");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
            onClosed.invoke();
            return;
        }

        TakuAdManager adSdk = TakuAdManager.getInstance();
        // Maps the position string to a trigger point by exact match, for example "REWARDED_CHAT"
        // gives REWARDED_CHAT, while an unmatched string such as "reader" or "" falls to
        // REWARDED_MAIN.
        AdTriggerPoint triggerPoint = switch (position) {
            case "REWARDED_MAIN" -> AdTriggerPoint.REWARDED_MAIN;
            case "REWARDED_READER" -> AdTriggerPoint.REWARDED_READER;
            case "REWARDED_LISTEN" -> AdTriggerPoint.REWARDED_LISTEN;
            case "REWARDED_LISTEN_DETAIL" -> AdTriggerPoint.REWARDED_LISTEN_DETAIL;
            case "REWARDED_CHAT" -> AdTriggerPoint.REWARDED_CHAT;
            case "REWARDED_OUT" -> AdTriggerPoint.REWARDED_OUT;
            case "REWARDED_CHUANSHU" -> AdTriggerPoint.REWARDED_CHUANSHU;
            case "REWARDED_READER_OPEN" -> AdTriggerPoint.REWARDED_READER_OPEN;
            case "REWARDED_CHUANSHU_UPDATE" -> AdTriggerPoint.REWARDED_CHUANSHU_UPDATE;
            // Both of these spellings map to the same REWARED_FREEAD constant.
            case "REWARDED_FREEAD" -> AdTriggerPoint.REWARED_FREEAD;
            case "REWARED_FREEAD" -> AdTriggerPoint.REWARED_FREEAD;
            default -> AdTriggerPoint.REWARDED_MAIN;
        };

        // The one flag object is shared by this method and the listener, so whichever path reports
        // failure first claims the single onClosed call.
        AdRewardFlag rewardFlag = new AdRewardFlag();
        // The constructor takes the failure callback before the manager and the completion
        // callback after it, so onClosed is passed in the third slot and onComplete in the last.
        adSdk.setRewardedListener(new ShowRewardWithFallbackListener(activity, rewardFlag, onClosed, adManager, onComplete));
        boolean shown = adSdk.showRewardedAd(activity, triggerPoint);
        if (!shown) {
            Log.w("AdManager", "广告未准备好，无法显示");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
            // The listener may already have reported a failure through this flag, so the check
            // keeps onClosed from running a second time.
            if (!rewardFlag.value) {
                rewardFlag.value = true;
                onClosed.invoke();
            }
        }
    }

    @Override
    public void showRewardedAd(@NonNull String position, @NonNull Function0<Unit> onComplete) {
        Activity activity = BookCacheKt.getActivity();
        if (activity == null) {
            Log.e("AdManager", "当前Activity为空，无法显示广告");
            return;
        }

        AdManagerImpl adManager = this;
        adManager.rewardGranted = false;
        String rewardedId = TakuAdManager.getInstance().getRewardedId(activity);
        if (rewardedId == null || rewardedId.isEmpty()) {
            Log.e("AdManager", "激励广告位ID为空，无法显示广告");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        TakuAdManager adSdk = TakuAdManager.getInstance();
        AdTriggerPoint triggerPoint = switch (position) {
            case "REWARDED_MAIN" -> AdTriggerPoint.REWARDED_MAIN;
            case "REWARDED_READER" -> AdTriggerPoint.REWARDED_READER;
            case "REWARDED_LISTEN" -> AdTriggerPoint.REWARDED_LISTEN;
            case "REWARDED_LISTEN_DETAIL" -> AdTriggerPoint.REWARDED_LISTEN_DETAIL;
            case "REWARDED_CHAT" -> AdTriggerPoint.REWARDED_CHAT;
            case "REWARDED_OUT" -> AdTriggerPoint.REWARDED_OUT;
            case "REWARDED_CHUANSHU" -> AdTriggerPoint.REWARDED_CHUANSHU;
            case "REWARDED_READER_OPEN" -> AdTriggerPoint.REWARDED_READER_OPEN;
            case "REWARDED_CHUANSHU_UPDATE" -> AdTriggerPoint.REWARDED_CHUANSHU_UPDATE;
            case "REWARDED_FREEAD" -> AdTriggerPoint.REWARED_FREEAD;
            case "REWARED_FREEAD" -> AdTriggerPoint.REWARED_FREEAD;
            default -> AdTriggerPoint.REWARDED_MAIN;
        };

        adSdk.setRewardedListener(new PositionRewardListener(activity, adManager, onComplete));
        boolean shown = adSdk.showRewardedAd(activity, triggerPoint);
        if (!shown) {
            Log.w("AdManager", "广告未准备好，无法显示");
            Toast.makeText(activity, "暂无可用广告，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Listener for the REWARDED_MAIN overload; apart from logging and toasts, its only effects are
     * setting the manager's flag on a verified reward and running the callback on close.
     */
    private static final class ShowRewardListener implements TakuAdManager.AdSdkListener {
        private final Activity activity;
        private final AdManagerImpl manager;
        private final Function0<Unit> callback;
        
        ShowRewardListener(Activity activity, AdManagerImpl manager, Function0<Unit> callback) {
            this.activity = activity;
            this.manager = manager;
            this.callback = callback;
        }
        
        @Override
        public void onAdLoaded() {
            Log.d("AdManager", "激励广告加载成功");
        }
        
        @Override
        public void onAdLoadFailed(String adUnitId, String error) {
            Log.e("AdManager", "激励广告加载失败：" + adUnitId + ", " + error);
            Toast.makeText(activity, "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onAdShown(String adUnitId) {
            Log.d("AdManager", "激励广告开始播放");
        }
        
        @Override
        public void onAdCompleted(String adUnitId) {
            Log.d("AdManager", "激励广告播放结束");
        }
        
        @Override
        public void onRewardVerified(String adUnitId) {
            Log.d("AdManager", "激励广告奖励已发放");
            // This is the only place that sets the flag to true, and onAdClosed relies on this
            // having happened before the close event.
            AdManagerImpl.setRewardGranted(manager, true);
        }
        
        @Override
        public void onAdShowFailed(String adUnitId, String errorType, String errorMessage) {
            Log.e("AdManager", "激励广告播放失败：" + errorType + ", " + errorMessage);
            Toast.makeText(activity, "广告播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onAdClosed(String adUnitId) {
            Log.d("AdManager", "激励广告关闭");
            // A close without a verified reward shows the long toast instead, and the callback is
            // then not run for this show.
            if (AdManagerImpl.getRewardGranted(manager)) {
                callback.invoke();
            } else {
                Toast.makeText(activity, "需要完整观看激励视频才能继续", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /** 
     * 显示失败或未获得奖励时调用失败回调（只调用一次）
     */
    private static final class ShowRewardWithFallbackListener implements TakuAdManager.AdSdkListener {
        private final Activity activity;
        /**
         * Shared with showRewardedAd; true means the failure callback has already been claimed.
         */
        private final AdRewardFlag rewardFlag;
        /**
         * Holds the caller's onClosed, the failure callback.
         */
        private final Function0<Unit> callback;
        private final AdManagerImpl manager;
        /**
         * Holds the caller's onComplete, run when the ad closes after a verified reward.
         */
        private final Function0<Unit> closeCallback;
        
        ShowRewardWithFallbackListener(Activity activity, AdRewardFlag rewardFlag, Function0<Unit> callback, AdManagerImpl manager, Function0<Unit> closeCallback) {
            this.activity = activity;
            this.rewardFlag = rewardFlag;
            this.callback = callback;
            this.manager = manager;
            this.closeCallback = closeCallback;
        }
        
        @Override
        public void onAdLoaded() {
            Log.d("AdManager", "激励广告加载成功");
        }
        
        @Override
        public void onAdLoadFailed(String adUnitId, String error) {
            Log.e("AdManager", "激励广告加载失败：" + adUnitId + ", " + error);
            Toast.makeText(activity, "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            // A load failure counts as a failure, but only the first reported failure invokes the
            // callback.
            if (!rewardFlag.value) {
                rewardFlag.value = true;
                callback.invoke();
            }
        }
        
        @Override
        public void onAdShown(String adUnitId) {
            Log.d("AdManager", "激励广告开始播放");
        }
        
        @Override
        public void onAdCompleted(String adUnitId) {
            Log.d("AdManager", "激励广告播放结束");
        }
        
        @Override
        public void onRewardVerified(String adUnitId) {
            Log.d("AdManager", "激励广告奖励已发放");
            AdManagerImpl.setRewardGranted(manager, true);
        }
        
        @Override
        public void onAdShowFailed(String adUnitId, String errorType, String errorMessage) {
            Log.e("AdManager", "激励广告播放失败：" + errorType + ", " + errorMessage);
            Toast.makeText(activity, "广告播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
            if (!rewardFlag.value) {
                rewardFlag.value = true;
                callback.invoke();
            }
        }
        
        @Override
        public void onAdClosed(String adUnitId) {
            Log.d("AdManager", "激励广告关闭");
            // A verified reward runs closeCallback without touching rewardFlag. A close without a
            // reward is treated as a failure and goes through the same once-only guard as the load
            // and show failures.
            if (AdManagerImpl.getRewardGranted(manager)) {
                closeCallback.invoke();
            } else {
                Toast.makeText(activity, "需要完整观看激励视频才能继续", Toast.LENGTH_LONG).show();
                if (!rewardFlag.value) {
                    rewardFlag.value = true;
                    callback.invoke();
                }
            }
        }
    }
    
    /**
     * Has the same callback rules as ShowRewardListener; it is used by the position-based overload
     * that takes no failure callback.
     */
    private static final class PositionRewardListener implements TakuAdManager.AdSdkListener {
        private final Activity activity;
        private final AdManagerImpl manager;
        private final Function0<Unit> callback;
        
        PositionRewardListener(Activity activity, AdManagerImpl manager, Function0<Unit> callback) {
            this.activity = activity;
            this.manager = manager;
            this.callback = callback;
        }
        
        @Override
        public void onAdLoaded() {
            Log.d("AdManager", "激励广告加载成功");
        }
        
        @Override
        public void onAdLoadFailed(String adUnitId, String error) {
            Log.e("AdManager", "激励广告加载失败：" + adUnitId + ", " + error);
            Toast.makeText(activity, "广告加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onAdShown(String adUnitId) {
            Log.d("AdManager", "激励广告开始播放");
        }
        
        @Override
        public void onAdCompleted(String adUnitId) {
            Log.d("AdManager", "激励广告播放结束");
        }
        
        @Override
        public void onRewardVerified(String adUnitId) {
            Log.d("AdManager", "激励广告奖励已发放");
            AdManagerImpl.setRewardGranted(manager, true);
        }
        
        @Override
        public void onAdShowFailed(String adUnitId, String errorType, String errorMessage) {
            Log.e("AdManager", "激励广告播放失败：" + errorType + ", " + errorMessage);
            Toast.makeText(activity, "广告播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onAdClosed(String adUnitId) {
            Log.d("AdManager", "激励广告关闭");
            if (AdManagerImpl.getRewardGranted(manager)) {
                callback.invoke();
            } else {
                Toast.makeText(activity, "需要完整观看激励视频才能继续", Toast.LENGTH_LONG).show();
            }
        }
    }
}
