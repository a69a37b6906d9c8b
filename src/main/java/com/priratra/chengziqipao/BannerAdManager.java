/*
 * Keeps one lazily created manager holding the banner view shown in a container. loadBannerAd
 * looks up the ad unit id under key "All", registers a TakuAdManager listener that shows or hides
 * the container, then asks TakuAdManager to create the view. refreshBannerAd instead destroys the
 * current view and every BannerManager banner, clears the container, starts a batch load through
 * BannerManager and, 500 ms later on the main thread, swaps in the banner BannerManager reports as
 * loaded. bannerAdView is the state these methods share; cleanup releases it.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.priratra.chengziqipao.utils.AdTriggerPoint;

import java.util.Map;

import unnamed.TakuAdManager;
import unnamed.AdUnitIdResolver;
import unnamed.BannerManager;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Banner广告管理器（单例）
 *
 * 职责：
 * 管理 ATBannerView 的创建、加载、刷新、销毁
 *
 * 使用方式：
 * BannerAdManager.Companion.getInstance().loadBannerAd(context, adContainer, AdTriggerPoint);
 * BannerAdManager.Companion.getInstance().cleanup();
 */
public final class BannerAdManager {

   /**
    * Set by loadBannerAd and replaceBannerAd, reset to null by destroyBannerAd; null means no
    * banner is held.
    */
   ATBannerView bannerAdView;
   public static final int $stable = 8;
   private static final String TAG = "BannerAdManager";
   public static final BannerAdManager.Companion Companion = new BannerAdManager.Companion((DefaultConstructorMarker)null);
   /**
    * Volatile so the double-checked read in Companion.getInstance sees a fully built object.
    */
   private static volatile BannerAdManager INSTANCE;


   /**
    * Used by Companion.getInstance to build the single instance; the marker argument is ignored.
    */
   public BannerAdManager(DefaultConstructorMarker marker) {
      this();
   }

   public void loadBannerAd(Context context, ViewGroup containerView, AdTriggerPoint triggerPoint) {

      try {
         Log.d(TAG, "=== 加载横幅广告 ===");
         Map groupIdMapBanner = AdUnitIdResolver.getGroupIdMap(context);
         // Only the "All" entry is used; a null or empty id means nothing is loaded and only an
         // error is logged.
         String bannerAdUnitId = (String)groupIdMapBanner.get("All");
         if(bannerAdUnitId != null && bannerAdUnitId.length() != 0) {
            Log.d(TAG, "准备加载横幅广告：" + bannerAdUnitId);
            TakuAdManager adManager = TakuAdManager.getInstance();
            // Registered before createBannerView so callbacks from that load reach this listener.
            adManager.setBannerListener(new TakuAdManager.BannerAdListener() {

               @Override
               public void onAdLoaded() {
                  Log.d(TAG, "横幅广告加载成功");
                  containerView.setVisibility(View.VISIBLE);
                  // If the callback runs before the assignment below, the field is still null and
                  // only the container is made visible.
                  if(bannerAdView != null) {

                     bannerAdView.setVisibility(View.VISIBLE);

                  }
               }

               @Override
               public void onAdLoadFailed(String bannerAdUnitId, String errorMessage) {
                  Log.e(TAG, "横幅广告加载失败：" + bannerAdUnitId + " - " + errorMessage);
                  // Hiding the whole container keeps a failed banner from leaving an empty area on
                  // screen.
                  containerView.setVisibility(View.GONE);
               }


               @Override
               public void onAdShow(String adUnitId) {
                  Log.d(TAG, "横幅广告展示：" + adUnitId);
               }

               @Override
               public void onAdClicked(String adUnitId) {
                  Log.d(TAG, "横幅广告被点击：" + adUnitId);
               }
            });

            // A null result is only logged as 失败; no retry follows.
            this.bannerAdView = adManager.createBannerView(context, bannerAdUnitId, containerView, triggerPoint);
            String result = this.bannerAdView != null?"成功":"失败";
            Log.d(TAG, "创建横幅广告视图：" + result);
         } else {

            Log.e(TAG, "未配置横幅广告 ID");
         }
      } catch (Exception e) {

         Log.e(TAG, "加载横幅广告异常", e);
      }

   }

   public void refreshBannerAd(Context context, ViewGroup containerView, AdTriggerPoint triggerPoint) {
      Log.d(TAG, "=== 开始刷新横幅广告 ===");
      Log.d(TAG, "   - Container: " + containerView.getClass().getSimpleName());
      Log.d(TAG, "   - TriggerPoint: " + triggerPoint);
      // Unlike loadBannerAd this method has no try/catch, so exceptions from the lookup or
      // BannerManager reach the caller.
      Map allPlacementConfig = AdUnitIdResolver.getGroupIdMap(context);
      String adTypeId = (String) allPlacementConfig.get("All");
      if (adTypeId == null || adTypeId.length() == 0) {
         Log.e(TAG, "未配置横幅广告 ID");
         return;
      }
      // Destroying first matters: destroyBannerAd calls BannerManager.destroyAll, which run after
      // loadBatch would discard the new batch.
      destroyBannerAd();
      containerView.removeAllViews();
      BannerManager bannerManager = BannerManager.getInstance();
      bannerManager.loadBatch(context, adTypeId, containerView, triggerPoint);
      Handler handler = new Handler(Looper.getMainLooper());
      // The wait is a fixed 500 ms; if nothing has loaded by then, replaceBannerAd only logs a
      // warning and the container stays cleared.
      handler.postDelayed(() -> {
              BannerAdManager.replaceBannerAd(bannerManager, this, containerView);
      }, 500L);
   }


   // 用新加载的横幅替换当前展示的横幅
   public static void replaceBannerAd(BannerManager bannerManager, BannerAdManager manager, ViewGroup containerView) {
      // The old view is hidden, not destroyed; the new one becomes the field so a later
      // destroyBannerAd releases it.
      ATBannerView selectedBanner = bannerManager.selectLoadedBanner();
      if (selectedBanner != null) {
         ATBannerView atBannerView = manager.bannerAdView;
         if (atBannerView != null) {
            atBannerView.setVisibility(View.GONE);
         }
         selectedBanner.setVisibility(View.VISIBLE);
         manager.bannerAdView = selectedBanner;
         containerView.setVisibility(View.VISIBLE);
         Log.d(TAG, "广告替换完成");
      } else {
         Log.w(TAG, "未能获取到新广告");
      }
   }

   public void destroyBannerAd() {
      try {
         ATBannerView bannerAdView = this.bannerAdView;
         if(bannerAdView != null) {
            ATBannerView view = this.bannerAdView;
            if(view != null) {
               view.destroy();
            }

            this.bannerAdView = null;
         }

         // Runs even when no view is held, so banners from an earlier refresh batch are released
         // too.
         BannerManager.getInstance().destroyAll();
      } catch (Exception e) {

         Log.e(TAG, "销毁横幅广告异常", e);
      }

   }

   private BannerAdManager() {
   }

   /**
    * Same as destroyBannerAd; call when the container is going away.
    */
   public void cleanup() {
      this.destroyBannerAd();
   }

   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Reads INSTANCE without locking, then checks again inside the lock on the Companion so two
       * threads cannot each create an instance.
       */
      public final BannerAdManager getInstance() {
         BannerAdManager instance = BannerAdManager.INSTANCE;
         if (instance == null) {
            BannerAdManager created;
            synchronized (this) {
               created = BannerAdManager.INSTANCE;
               if (created == null) {
                  created = new BannerAdManager((DefaultConstructorMarker)null);
                  BannerAdManager.INSTANCE = created;
               }
            }
            return created;
         }
         return instance;
      }

      private Companion() {
      }
   }
}
