/*
 * Shows banner ads in one of two modes: a single view that each loadBanner call replaces, or a
 * batch that each loadBatch call grows by up to four views, trimmed back to eight by dropping the
 * lowest recorded eCPM. Three parallel lists, banners, loadedFlags and ecpms, share positions and
 * are added to, removed from and cleared together. Each view gets its own listener from
 * createListener, which records load state and eCPM, sets visibility after the switch check and
 * forwards events to the one registered BannerAdListener. selectLoadedBanner then leaves only the
 * first loaded batch view visible, and destroyAll tears both modes down.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.priratra.chengziqipao.AdBehaviorReporter;
import com.priratra.chengziqipao.utils.AdSwitchChecker;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 横幅广告管理器
 * 支持传统模式和批量加载模式（最多8个，每次加载4个）
 * 
 * 说明：
 * 1. 广告对象绑定：每个横幅广告对象通过 parentLayout.addView(view, layoutParams) 动态添加到父容器中
 * 2. eCPM独立监控：每个横幅广告对象拥有独立的 ATBannerExListener 实例，可以独立获取和记录eCPM
 * 3. 动态管理：List 超过8个时移除eCPM最低的广告
 * 4. 展示控制：selectLoadedBanner 按 list 顺序展示第一个加载成功的广告
 */
public class BannerManager {

    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile BannerManager instance;

    /**
     * A new value is made on each loadBanner or loadBatch call, and every later show and click
     * report sends it, including reports from views that earlier calls created.
     */
    private String groupId;

    /**
     * Overwritten by each load call, like groupId, and its getValue goes into every report,
     * whichever view it comes from.
     */
    private AdTriggerPoint triggerPoint;

    /**
     * The single-mode view. It is null before loadBanner and after destroyAll, and every listener
     * made with a null batch view shows or hides whatever this field holds when its callback runs.
     */
    private ATBannerView banner;

    /**
     * 批量横幅广告 List（最多8个，每次加载4个）
     */
    private List<ATBannerView> banners = new ArrayList<>();

    /**
     * 批量横幅广告 List 加载状态标记
     */
    private List<Boolean> loadedFlags = new ArrayList<>();

    /**
     * 批量横幅广告 List eCPM 记录
     */
    private List<Double> ecpms = new ArrayList<>();

    /**
     * Overwritten by both report methods. The delayed SHOW report reads this field when it runs,
     * not when it is posted.
     */
    private double ecpm = 0;

    /**
     * Set only in reportShowBehavior, so a click report sends the name left by the most recent
     * show. It stays empty until the first show.
     */
    private String networkName = "";

    private double lastEcpm = 0;

    /**
     * 点击是否已上报标记
     */
    private boolean reported = false;

    /**
     * One receiver for every view in both modes. It is null until setListener and after destroy,
     * and each callback checks for null before forwarding.
     */
    private TakuAdManager.BannerAdListener listener;

    public static BannerManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (BannerManager.class) {
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BannerManager() {
    }

    /**
     * 加载横幅广告（传统模式）
     *
     * @param context       activity
     * @param placementId   广告位ID
     * @param parentLayout  父容器（广告直接添加到此容器）
     * @param triggerPoint  广告位
     */
    public ATBannerView loadBanner(Context context, String placementId, ViewGroup parentLayout,
                                    AdTriggerPoint triggerPoint) {
        // 1. 开关管理
        if (!AdSwitchChecker.canShowBanner(context, true)) {
            Log.w("TakuBanner", "横幅广告开关已关闭");
            // Returns null without adding any view, so callers must handle a null result when the
            // switch is off.
            return null;
        }

        // 2. 独立逻辑：生成 GroupId，绑定广告位
        groupId = Tools.generateGroupId();
        this.triggerPoint = triggerPoint;

        // 3. 创建横幅广告对象，设置提供的参数
        if (banner != null) {
            // The previous single view is destroyed and detached from its old parent, so repeated
            // calls leave at most one single-mode view in a layout. Batch views are not touched.
            banner.destroy();
            ViewGroup oldParent = (ViewGroup) banner.getParent();
            if (oldParent != null) {
                oldParent.removeView(banner);
            }
        }
        banner = new ATBannerView(context);

        // 4. 加载完成前先隐藏广告
        banner.setVisibility(View.GONE);
        banner.setPlacementId(placementId);

        // 5. 设置监听器（传统模式不传广告对象）
        banner.setBannerAdListener(createListener(context, triggerPoint, null));

        // 6. 添加到父容器
        parentLayout.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 7. 加载广告
        banner.loadAd();
        Log.i("TakuBanner", "横幅广告开始加载（传统模式）");
        // The view is returned while still GONE. It becomes visible only in onBannerLoaded, and
        // only if the switch allows it then.
        return banner;
    }

    /**
     * 创建横幅广告监听器
     * 支持传统模式和批量模式，通过 batchView 区分
     *
     * @param context      activity
     * @param triggerPoint 广告位
     * @param batchView    批量横幅广告对象（传统模式为 null）
     */
    private ATBannerExListener createListener(Context context, AdTriggerPoint triggerPoint, ATBannerView batchView) {
        // Each banner gets its own listener that captures its view (null for the single banner).
        // Its position in banners, loadedFlags and ecpms is looked up on every callback, because
        // trimBanners shifts the positions; -1 when it is the single banner or was trimmed.
        return new ATBannerExListener() {
            @Override
            public void onBannerLoaded() {
                // banners never holds null, because loadBatch adds only newly built views. A null
                // batchView therefore always gives -1, so none of the three lists is touched for
                // the single banner.
                int batchIndex = banners.indexOf(batchView);
                Log.i("TakuBanner", "横幅广告加载成功" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : ""));

                // 批量横幅广告：更新加载状态
                if (batchIndex >= 0 && batchIndex < loadedFlags.size()) {
                    // Marking the view loaded makes it a candidate for selectLoadedBanner. A later
                    // failure callback sets the flag back to false.
                    loadedFlags.set(batchIndex, true);
                }

                // eCPM 独立监控：获取当前批量横幅广告的 eCPM
                if (batchIndex >= 0 && batchIndex < banners.size() && banners.get(batchIndex) != null) {
                    try {
                        // The eCPM comes from this view's top ad info. An exception is only
                        // logged, so the load still reaches the visibility step and the listener,
                        // and the stored eCPM stays 0.0.
                        ATAdInfo adInfo = banners.get(batchIndex).checkAdStatus().getATTopAdInfo();
                        if (adInfo != null) {
                            double currentEcpm = adInfo.getEcpm();
                            // 批量模式：保存到 ecpms List 中
                            if (batchIndex < ecpms.size()) {
                                ecpms.set(batchIndex, currentEcpm);
                            }
                            Log.d("TakuBanner", "横幅广告 " + batchIndex + " eCPM: " + currentEcpm);
                        }
                    } catch (Exception e) {
                        Log.w("TakuBanner", "获取横幅广告 " + batchIndex + " eCPM 失败", e);
                    }
                }

                // 检查开关：允许时显示，否则隐藏
                if (AdSwitchChecker.canShowBanner(context, false)) {
                    // Reached only when the switch check passes at load time. A switch turned off
                    // while the ad was loading keeps the view hidden and the listener is never
                    // told of the load. Each batch view turns visible on its own load, so several
                    // can be visible at once until selectLoadedBanner hides all but one.
                    if (batchView != null) {
                        batchView.setVisibility(View.VISIBLE);
                    } else if (banner != null) {
                        banner.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (batchView != null) {
                    batchView.setVisibility(View.GONE);
                } else if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerFailed(AdError errorCode) {
                int batchIndex = banners.indexOf(batchView);
                Log.e("TakuBanner", "横幅广告加载失败" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : "") + ": " + errorCode.getFullErrorInfo());
                // 批量横幅广告：更新加载状态
                if (batchIndex >= 0 && batchIndex < loadedFlags.size()) {
                    // A false flag makes selectLoadedBanner skip this view, but the view stays in
                    // all three lists until a trim or destroyAll.
                    loadedFlags.set(batchIndex, false);
                }
                // 回调监听器
                if (listener != null) {
                    listener.onAdLoadFailed("" + errorCode.getCode(), errorCode.getFullErrorInfo());
                }
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                int batchIndex = banners.indexOf(batchView);
                // A refresh failure is only logged. Visibility and the loaded flag stay as they
                // were.
                Log.w("TakuBanner", "横幅广告刷新失败" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : "") + ": " + adError.getDesc());
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo adInfo) {
                int batchIndex = banners.indexOf(batchView);
                Log.v("TakuBanner", "横幅广告自动刷新" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : ""));
                // 检查开关后避免误显示
                if (!AdSwitchChecker.canShowBanner(context, false)) {
                    // A refresh can hide a view when the switch is off, but it never makes a
                    // hidden view visible again.
                    if (batchView != null) {
                        batchView.setVisibility(View.GONE);
                    } else if (banner != null) {
                        banner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerShow(ATAdInfo adInfo) {
                // The reported flag is reset below on every show from any view, so exactly one
                // click is reported per show across the whole manager, not per view.
                int batchIndex = banners.indexOf(batchView);
                Log.i("TakuBanner", "横幅广告展示" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : ""));
                // 表现数据上报：展示
                reportShowBehavior(adInfo, batchIndex);
                // 重置上报标记
                reported = false;

                if (listener != null) {
                    listener.onAdShow(adInfo.getPlacementId());
                }
            }

            @Override
            public void onBannerClose(ATAdInfo adInfo) {
                int batchIndex = banners.indexOf(batchView);
                Log.i("TakuBanner", "横幅广告关闭" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : ""));
                // 隐藏
                if (batchView != null) {
                    // Closing only hides the view. It stays in the lists with its loaded flag
                    // unchanged, so a later selectLoadedBanner can make it visible again.
                    batchView.setVisibility(View.GONE);
                } else if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo adInfo) {
                int batchIndex = banners.indexOf(batchView);
                Log.i("TakuBanner", "横幅广告被点击" + (batchIndex >= 0 ? " (批量-" + batchIndex + ")" : ""));

                // 检查是否已上报
                if (reported) {
                    // Further clicks are dropped until the next onBannerShow clears the flag.
                    Log.w("TakuBanner", "点击已上报，忽略本次点击");
                    return;
                }
                reported = true;

                // 表现数据上报：点击
                reportClickBehavior(adInfo);

                // 回调监听器
                if (listener != null) {
                    listener.onAdClicked(adInfo.getPlacementId());
                }
            }

            @Override
            public void onDeeplinkCallback(boolean isSuccess, ATAdInfo adInfo, boolean isReturnCurrentPage) {
                // Deeplink 回调（可选实现）
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo model, ATNetworkConfirmInfo networkConfirmInfo) {
                // 下载确认（可选实现）
            }
        };
    }

    /**
     * 释放资源：销毁所有横幅广告并清除监听器
     */
    public void destroy() {
        // 销毁所有广告
        destroyAll();
        // The listener is cleared after the views are destroyed, so any callback that arrives
        // later forwards nothing.
        listener = null;
    }

    /**
     * 释放所有横幅广告（包括传统模式的单个广告和批量模式的所有广告）
     * 销毁功能：list链表中的每个广告都要销毁
     */
    public void destroyAll() {
        // 销毁传统模式的单个广告
        if (banner != null) {
            banner.destroy();
            banner = null;
        }

        // 销毁批量模式的所有广告（遍历 List 销毁每个广告）
        if (banners != null) {
            // Each batch view is destroyed, and then all three lists are cleared together so they
            // keep equal lengths. The next loadBatch starts again from an empty list.
            for (ATBannerView adView : banners) {
                if (adView != null) {
                    adView.destroy();
                }
            }
            banners.clear();
            loadedFlags.clear();
            ecpms.clear();
        }
    }

    /**
     * 选择已加载的广告（批量模式使用）
     * 按 list 顺序遍历，选择第一个加载成功的广告显示，其他通通不显示
     *
     * @return 选中的广告对象，如果没有可用广告则返回 null
     */
    public ATBannerView selectLoadedBanner() {
        // The list is created at construction and never reassigned, so in practice only the empty
        // case applies. That case returns the single banner, which may be null or not yet loaded,
        // and its visibility is not changed here.
        if (banners == null || banners.isEmpty()) {
            Log.w("TakuBanner", "批量横幅广告 List 未初始化或为空");
            // 传统模式：直接返回 banner
            return banner;
        }

        Log.i("TakuBanner", "========== 开始选择横幅广告 ==========");

        // 1. 按 list 顺序遍历，选择第一个加载成功的广告
        int selectedIndex = -1;

        for (int i = 0; i < banners.size(); i++) {
            // This relies on loadedFlags being as long as banners. For example, flags [false,
            // true, true] give selectedIndex 1.
            if (loadedFlags.get(i) && banners.get(i) != null) {
                selectedIndex = i;
                Log.d("TakuBanner", "横幅广告 " + i + " 已加载成功");
                break;  // 选择第一个加载成功的广告
            }
        }

        ATBannerView selectedAd = null;

        if (selectedIndex >= 0) {
            selectedAd = banners.get(selectedIndex);
            Log.i("TakuBanner", "最终选择：横幅广告 " + selectedIndex);
            
            // 2. 只显示选中的广告，其他通通不显示
            for (int i = 0; i < banners.size(); i++) {
                if (banners.get(i) != null) {
                    // With selectedIndex 1 among three views, views 0 and 2 become GONE and view 1
                    // becomes VISIBLE. The switch is not checked here.
                    banners.get(i).setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            Log.w("TakuBanner", "没有加载成功的横幅广告");
        }

        // When nothing has loaded, null is returned and every view keeps its current visibility.
        return selectedAd;
    }

    /**
     * 上报横幅点击行为
     */
    private void reportClickBehavior(ATAdInfo adInfo) {
        // Any exception is only logged, including one from a null triggerPoint or from the shared
        // manager's getGroupId.
        try {
            TakuAdManager adManager = TakuAdManager.getInstance();
            String parentGroupId = adManager.getGroupId();
            // This overwrites the shared ecpm field with the clicked ad's value, which a pending
            // delayed SHOW report will then read.
            ecpm = adInfo.getEcpm();

            // Apart from the ecpm source, this call differs from the two show reports only in its
            // second argument.
            AdBehaviorReporter.reportAdBehavior(
                    7,
                    5,
                    parentGroupId,
                    groupId,
                    adInfo.getRequestId(),
                    adInfo.getPlacementId(),
                    networkName,
                    ecpm,
                    triggerPoint.getValue(),
                    false,
                    0,
                    0,
                    adInfo.getShowId()
            );
        } catch (Exception e) {
            Log.w("TakuBanner", "上报点击失败", e);
        }
    }

    /**
     * 上报横幅展示行为（立即上报 REQUEST，延迟上报 SHOW）
     */
    private void reportShowBehavior(ATAdInfo adInfo, int batchIndex) {
        try {
            TakuAdManager adManager3 = TakuAdManager.getInstance();
            String parentGroupId = adManager3.getGroupId();
            // The fields are updated before the first report, because the delayed report reads
            // them from the fields rather than from locals.
            ecpm = adInfo.getEcpm();
            lastEcpm = ecpm;
            // The concatenation makes a null network name into the text "null" instead of passing
            // null.
            networkName = "" + adInfo.getNetworkName();

            // 立即上报展示（REQUEST）
            AdBehaviorReporter.reportAdBehavior(
                    7,
                    1,
                    parentGroupId,
                    groupId,
                    adInfo.getRequestId(),
                    adInfo.getPlacementId(),
                    networkName,
                    ecpm,
                    triggerPoint.getValue(),
                    false,
                    0,
                    0,
                    adInfo.getShowId()
            );

            // 延迟上报展示（SHOW），延迟 50ms
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                // This runs on the main looper 50 ms after posting. parentGroupId and adInfo are
                // captured at post time, but groupId, networkName, ecpm and triggerPoint are
                // fields read when it runs, so a show or a load call in between changes what is
                // sent.
                @Override
                public void run() {
                    // This needs its own try because it runs later on the main loop, outside the
                    // outer try block.
                    try {
                        AdBehaviorReporter.reportAdBehavior(
                                7,
                                2,
                                parentGroupId,
                                groupId,
                                adInfo.getRequestId(),
                                adInfo.getPlacementId(),
                                networkName,
                                ecpm,
                                triggerPoint.getValue(),
                                false,
                                0,
                                0,
                                adInfo.getShowId()
                        );
                        Log.i("TakuBanner", "SHOW 上报完成（延时 50ms）");
                    } catch (Exception e) {
                        Log.w("TakuBanner", "上报 SHOW 失败", e);
                    }
                }
            }, 50L);

            // This is logged right after posting, before the SHOW report has actually run.
            Log.i("TakuBanner", "REQUEST 上报完成，SHOW 延迟 50ms 上报");
        } catch (Exception e) {
            Log.w("TakuBanner", "上报展示失败", e);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(TakuAdManager.BannerAdListener listener) {
        // Replaces any earlier receiver for every view at once, including views that are already
        // loading.
        this.listener = listener;
    }

    /**
     * 分批加载横幅广告 List（最多8个，每次加载4个）
     * 
     * 广告对象绑定：每次创建多个广告对象，调用 parentLayout.addView(view, layoutParams) 放置到父控件上
     * eCPM独立监控：每个广告对象拥有单独的监听器，加载成功后获取并记录eCPM
     * List 数量管理：上限8个，每次添加4个，多于8个时移除低eCPM的广告
     *
     * @param context      activity
     * @param placementId  广告位ID
     * @param parentLayout 父容器（广告直接添加到此容器）
     * @param triggerPoint 广告位
     */
    public void loadBatch(Context context, String placementId, ViewGroup parentLayout,
                          AdTriggerPoint triggerPoint) {
        // The limit of eight and the batch size of four are literals repeated in loadBatch and
        // trimBanners. Changing one means changing every place they appear.
        Log.i("TakuBanner", "开始批量加载横幅广告，List 最大容量：8, 每次加载：4");
        
        // 1. 开关管理
        if (!AdSwitchChecker.canShowBanner(context, true)) {
            Log.w("TakuBanner", "横幅广告开关已关闭");
            return;
        }

        // 2. 独立逻辑：生成 GroupId，绑定广告位
        groupId = Tools.generateGroupId();
        // From here on, reports from all existing views carry the new groupId and triggerPoint.
        this.triggerPoint = triggerPoint;

        // 3. 每次加载 4 个广告对象，添加到 List 后面
        for (int i = 0; i < 4; i++) {
            // A failure skips only that banner, and the list then grows by fewer than four. loadAd
            // runs before add, so a callback arriving before add finds no position for it.
            try {
                // 广告对象绑定：创建新的广告对象
                ATBannerView newBanner = new ATBannerView(context);
                
                // 加载完成前先隐藏广告
                newBanner.setVisibility(View.GONE);
                // All views in a batch share one placement id and the same parent layout, where
                // they are stacked.
                newBanner.setPlacementId(placementId);

                // eCPM独立监控：每个广告对象拥有单独的监听器
                newBanner.setBannerAdListener(createListener(context, triggerPoint, newBanner));

                // 放置到父控件上
                parentLayout.addView(newBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                // 先加载广告，再把广告对象填充到广告链表上
                newBanner.loadAd();
                
                // 动态List调整：添加到 List 后面
                banners.add(newBanner);
                
                // 设置状态标记
                loadedFlags.add(false);
                
                // 初始化 eCPM 记录
                ecpms.add(0.0);
                
                // The logged i is the loop count, not the view's position in the list.
                Log.d("TakuBanner", "新横幅广告 " + i + " 开始加载，当前 List 大小：" + banners.size());
            } catch (Exception e) {
                Log.e("TakuBanner", "创建新横幅广告 " + i + " 失败", e);
            }
        }
        
        // 4. 检查 List 大小，如果超过 8 个，移除低 eCPM 的广告
        if (banners.size() > 8) {
            // For example, the first call takes the list from 0 to 4 and the second from 4 to 8.
            // The third takes it to 12, and the trim brings it back to 8.
            trimBanners();
        }
    }

    /**
     * 调整 List 大小：移除低eCPM的广告（每次最多移除4个，保持最多8个）
     */
    private void trimBanners() {
        // This repeats the caller's check, so a direct call on a list of eight or fewer changes
        // nothing.
        if (banners.size() <= 8) {
            return;
        }
        
        // 创建索引和eCPM的映射列表，方便排序
        List<BannerEntry> entries = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            // A view whose load has not finished, or whose eCPM read failed, still holds the 0.0
            // set in loadBatch, so it ranks lowest.
            double entryEcpm = 0;
            if (i < ecpms.size()) {
                entryEcpm = ecpms.get(i);
            }
            entries.add(new BannerEntry(i, entryEcpm));
        }
        
        // 按 eCPM 升序排序（低 eCPM 在前）
        Collections.sort(entries, new Comparator<BannerEntry>() {
            @Override
            public int compare(BannerEntry o1, BannerEntry o2) {
                // Collections.sort is stable, so views with equal eCPM keep their list order and
                // the earlier positions come first. With 12 entries where the older 8 have
                // positive eCPM, the 4 just added at 0.0 are the ones removed.
                return Double.compare(o1.ecpm, o2.ecpm);
            }
        });
        
        // 移除 eCPM 最低的广告（最多4个）
        int removeCount = Math.min(4, entries.size() - 8);
        // removeCount is min(4, size - 8). A list of 12 removes 4, and a list of 10 removes 2.
        Log.i("TakuBanner", "准备移除 " + removeCount + " 个低 eCPM 广告");
        
        // 从 List 中移除广告（从后往前移除，避免索引变化）
        List<BannerEntry> entriesToRemove = new ArrayList<>();
        for (int i = 0; i < removeCount; i++) {
            // These entries hold positions from the snapshot taken above, which stay valid only
            // because removal runs from the highest position down.
            entriesToRemove.add(entries.get(i));
        }
        
        // 按索引降序排序，从后往前移除
        Collections.sort(entriesToRemove, new Comparator<BannerEntry>() {
            @Override
            public int compare(BannerEntry o1, BannerEntry o2) {
                // Removing positions 9 then 3 leaves position 3 unchanged when it is removed.
                // Ascending order would shift it after the first removal.
                return Integer.compare(o2.index, o1.index);  // 降序
            }
        });
        
        for (BannerEntry entry : entriesToRemove) {
            int index = entry.index;
            Log.d("TakuBanner", "移除横幅广告 " + index + " (eCPM: " + entry.ecpm + ")");
            if (index < banners.size()) {
                ATBannerView adView = banners.get(index);
                if (adView != null) {
                    // 销毁并从父容器中移除
                    adView.destroy();
                    // A trimmed view is destroyed and detached from its layout. Its listener then
                    // finds no position, since indexOf returns -1.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeView(adView);
                    }
                }
                // index is a primitive int, so the position-based remove(int) is called on all
                // three lists. This matters for the Boolean and Double lists, where remove(Object)
                // would match by value instead.
                banners.remove(index);
                // 同步移除对应的标记和 eCPM 记录
                if (index < loadedFlags.size()) {
                    loadedFlags.remove(index);
                }
                if (index < ecpms.size()) {
                    ecpms.remove(index);
                }
            }
        }
        
        Log.i("TakuBanner", "移除完成，当前 List 大小：" + banners.size());
    }

    /**
     * 分批横幅条目（用于排序和移除）
     */
    private static class BannerEntry {
        /**
         * The view's position in the lists when trimBanners took its snapshot.
         */
        int index;
        double ecpm;
        
        BannerEntry(int index, double ecpm) {
            this.index = index;
            this.ecpm = ecpm;
        }
    }
}
