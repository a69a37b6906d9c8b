/*
 * Runs a screen that makes the user watch a server-set number of rewarded video ads before it
 * opens MainActivity. onCreate inflates the layout, binds views, loads a background image chosen
 * by the view count, and then either shows an external-mode button with its own progress bar or
 * makes the whole content area clickable; it also requests an interstitial and preloads rewarded
 * ads. A tap plays a rewarded ad through the shared TakuAdManager, or starts a load and polls for
 * readiness on a growing delay. A view counts in num only after a start-type callback has set
 * adShowConfirmed. Closing the ad starts a button cooldown and shows an interstitial, and the
 * interstitial listener, a shared flag and a 3-second timeout lead to InMain once num reaches the
 * server count.
 */
package com.priratra.chengziqipao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.chengziqipao.api.model.AdConfigData;
import com.priratra.chengziqipao.utils.AdDiagnosticsHelper;
import com.priratra.chengziqipao.utils.AdTriggerPoint;
import com.priratra.chengziqipao.utils.ImageLoaderUtils;
import com.priratra.chengziqipao.utils.UserBehaviorTracker;

import java.util.List;
import java.util.Locale;

import unnamed.AdRewardFlag;
import unnamed.AdUnitIdResolver;
import kotlin.text.StringsKt;
import unnamed.TakuAdManager;

/**
 * Keeps its progress in the package-visible fields num and handler, which CooldownTicker and
 * InterstitialAdListener read or post to directly; num starts at zero for every new instance, so
 * counting restarts each time this screen is created.
 */
public final class AdsActivity3 extends AppCompatActivity {

    // 时间相关
    final Handler handler = new Handler(Looper.getMainLooper());
    private final long NETWORK_TOAST_INTERVAL = 5000L; // 5秒提醒一次
    // 播放相关
    private volatile boolean adShowConfirmed = false;
    /**
     * Holds the CooldownTicker that is posted on handler while a cooldown runs, and
     * endButtonCooldown sets it back to null. adShowConfirmed above is volatile, so a value
     * written by an ad callback is seen by readers on other threads.
     */
    private Runnable cooldownRunnable = null;
    // 按钮相关
    private LinearLayout button;
    private TextView text;
    // 网络状态相关
    private Runnable networkToastRunnable = null;
    // 状态相关
    private boolean isButtonCooldown = false;
    // 已观看的广告次数
    int num;
    // 序列进度条相关
    private LinearLayout progressBarTitleContainer;
    private ImageView progressBarTitleImage;
    private LinearLayout progressBarContainer;
    private TextView progressBarText;
    private ProgressBar progressBar;
    private ImageView progressSliderIcon;
    // 弹窗词汇相关
    private TextView popupWordsText;
    // 背景图片相关
    private ImageView backgroundImageView;
    private ImageView logoImageView;
    // 副标题相关
    private TextView subtitleText;
    // 透明覆盖视图
    private View overlayView;
    // 外置模式按钮相关
    private FrameLayout progressBarExternal;
    private ProgressBar progressBarExternalBar;
    private ImageView progressSliderIconExternal;
    // 广告播放状态
    private boolean isPlayFailed = false;

    // 带重试机制的状态显示
    private static final int MAX_RETRY_COUNT = 8;
    /**
     * These bound the readiness polling in startAdLoadingRetry. The wait before check n, counting
     * from 0, is 500 * (n + 1) ms, and polling stops once 8 checks are reached or 8000 ms have
     * built up. With these values the time limit ends it first: checks fall at 500, 1500, 3000,
     * 5000, 7500 and 10500 ms, and then elapsed is 10500 and the loading look is removed.
     */
    private static final long INITIAL_RETRY_DELAY = 500;
    private static final long MAX_WAIT_TIME = 8000;


    /**
     * 处理广告按钮点击事件（异步回调结果包装）
     *
     * @param button 广告按钮控件
     */
    public static void onButtonClick(AdsActivity3 AdsActivity3, View button) {
        // Static forwarders like this one take the activity as their first argument, are called
        // from lambdas and add no logic. This one goes through the same cooldown and completion
        // checks as a tap on the content area.
        AdsActivity3.handleAdClick();
    }

    /**
     * 布局变化时检查 ImageView 状态
     *
     * @param AdsActivity3 当前 Activity
     * @param view         监听的 View
     * @param left         新左边界
     * @param top          新上边界
     * @param right        新右边界
     * @param bottom       新下边界
     * @param oldLeft      原左边界
     * @param oldTop       原上边界
     * @param oldRight     原右边界
     * @param oldBottom    原下边界
     */
    public static void onBackgroundLayoutChange(AdsActivity3 AdsActivity3, View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Called on each layout change of the background view after loadBackgroundImage registered
        // it; it only writes diagnostic logs.
        AdsActivity3.checkImageViewState();
    }

    /**
     * 背景图片延迟检查回调
     *
     * @param AdsActivity3  当前 Activity
     * @param hasServerConfig 是否存在服务器广告配置
     */
    public static void onBackgroundImageTimeout(AdsActivity3 AdsActivity3, boolean hasServerConfig) {
        // Runs 2 seconds after a remote background load was requested, so the log dump shows
        // whether a drawable has arrived by then. With a server config present it also cancels any
        // repeating network reminder.
        AdsActivity3.checkImageViewState();
        // 如果有服务器配置，停止网络提醒
        if (hasServerConfig)
            AdsActivity3.stopNetworkToastReminder();
    }

    /**
     * 应用加载状态
     *
     * @param AdsActivity3 当前 Activity
     */
    public static void applyLoadingState(AdsActivity3 AdsActivity3) {
        // Gives the button its loading look: disabled, alpha 0.7 and placeholder text. Any
        // failure, such as button still being null because initView could not bind it, is logged
        // instead of thrown.
        try {
            // 禁用按钮并显示加载文本
            LinearLayout button = AdsActivity3.button;
            button.setEnabled(false);
            button.setAlpha(0.7f);
            TextView buttonText = button.findViewById(R.id.button_text);
            if (buttonText != null)
                buttonText.setText("加载中...");
        } catch (Exception e) {
            Log.e("AdsActivity3", "显示加载状态异常", e);
        }
    }

    /**
     * 应用按钮状态
     *
     * @param AdsActivity3 当前 Activity
     */
    public static void applyButtonState(AdsActivity3 AdsActivity3) {
        // Removes the loading look without ending a cooldown. The button is re-enabled only when
        // isButtonCooldown is false, uses alpha 0.5 during a cooldown and 1.0 otherwise, and gets
        // the server button text back in place of the placeholder.
        try {
            LinearLayout button = AdsActivity3.button;
            button.setEnabled(!AdsActivity3.isButtonCooldown);
            button.setAlpha(AdsActivity3.isButtonCooldown ? 0.5f : 1.0f);
            AdsActivity3.updateWatchAdButtonText();
        } catch (Exception e) {
            Log.e("AdsActivity3", "隐藏加载状态异常", e);
        }
    }

    /**
     * 完成所有广告观看，准备跳转到主页
     */
    void InMain() {
        // Reached only after all required views are done, or in initAttr when the target count is
        // 0 or below.
        Log.d("AdsActivity3", "已完成所有广告观看，准备跳转到主页");

        // 记录观看时间
        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        sharedPreferences.edit()
                .putLong("last_watched_pre_ad_time", currentTimeMillis)
                .apply();

        // 跳转到主页
        Intent intent = new Intent(AdsActivity3.this, MainActivity.class);
        // The extra is set to true only on this path; the fallback in onCreate starts MainActivity
        // without it.
        intent.putExtra("SHOW_OUT_ADS_BACK_INTERSTITIAL", true); // 标记需要展示外置模式插屏广告
        startActivity(intent);
        // finish takes this screen off the back stack, so going back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * 显示网络错误提示
     *
     * @param AdsActivity3 当前 Activity
     */
    public static void showNetworkErrorToast(AdsActivity3 AdsActivity3) {
        try {
            Toast.makeText(AdsActivity3, "没有网络连接，请打开网络后重试...", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("AdsActivity3", "显示 Toast 失败", e);
        }
    }

    /**
     * 处理整个内容区域的点击事件
     *
     * @param AdsActivity3 当前 Activity
     * @param v            被点击的视图
     */
    public static void onContentClick(AdsActivity3 AdsActivity3, View v) {
        // Used only when the external button is off; the whole android.R.id.content view then acts
        // as the button.
        AdsActivity3.handleAdClick();
    }

    /**
     * 检查插屏广告超时
     *
     * @param adRewardFlag 广告状态标识
     * @param AdsActivity3 当前 Activity
     */
    public static void checkInterstitialTimeout(AdRewardFlag adRewardFlag, AdsActivity3 AdsActivity3) {
        // Runs 3 seconds after showOutAdsBackInterstitial. If neither an interstitial callback nor
        // the failed-show branch has set the flag yet, it claims the flag and navigates when the
        // target count is met, so the decision still happens when no callback arrives.
        if (!adRewardFlag.value) {
            Log.w("AdsActivity3", "插屏广告超时未响应，强制检查跳转");
            adRewardFlag.value = true;
            int serverNumberOfAds = AdConfig.getServerNumberOfAds();
            if (AdsActivity3.num >= serverNumberOfAds)
                AdsActivity3.InMain();
        }
    }

    /**
     * 提取重试逻辑
     *
     * @param adManager     广告管理器实例
     * @param retryCount    重试次数
     * @param AdsActivity3  当前 Activity
     * @param maxAdCount    最大广告数
     * @param adUnitId      广告位ID
     * @param elapsedTime   已等待时间
     * @param currentDelay  当前延迟
     */
    public static void retryAdLoading(TakuAdManager adManager, int retryCount, AdsActivity3 AdsActivity3, int maxAdCount, String adUnitId, long elapsedTime, long currentDelay) {
        // One polling step. When the ad is ready it restores the button and calls
        // showRealRewardVideoAd again, which now takes the ready path; otherwise it schedules the
        // next step with the count raised by one and elapsed increased by the delay just waited.
        // Example: step 2 waited 1500 ms from elapsed 1500, so the next call is
        // startAdLoadingRetry with count 3 and elapsed 3000.
        if (adManager.isRewardedVideoReady()) {
            Log.d("AdsActivity3", "✅ 广告已就绪,重试次数=" + retryCount);
            AdsActivity3.hideLoadingState();
            AdsActivity3.showRealRewardVideoAd();
        } else
            AdsActivity3.startAdLoadingRetry(adManager, maxAdCount, adUnitId, retryCount + 1, elapsedTime + currentDelay);
    }

// ---------- 私有方法 ----------

    /**
     * 按钮按下动画
     */
    private void animateButtonPress() {
        // Scales the button to 95% around its center over 100 ms, then back to full size over the
        // next 100 ms; the start offset on the second animation keeps the two in sequence inside
        // the shared AnimationSet.
        ScaleAnimation scaleDown = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(100);
        ScaleAnimation scaleUp = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(100);
        scaleUp.setStartOffset(100);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleDown);
        animationSet.addAnimation(scaleUp);
        button.startAnimation(animationSet);
    }

    /**
     * 检查背景图片视图状态
     */
    private void checkImageViewState() {
        // Logs the background view's visibility, size, attachment, drawable details, parent type,
        // z position and sibling count. It changes nothing, and exceptions are caught so a
        // diagnostic cannot break the layout callback that calls it.
        try {
            Log.d("AdsActivity3", "=== ImageView状态检查 ===");
            Log.d("AdsActivity3", "ImageView可见性: " + backgroundImageView.getVisibility());
            Log.d("AdsActivity3", "ImageView宽度: " + backgroundImageView.getWidth());
            Log.d("AdsActivity3", "ImageView高度: " + backgroundImageView.getHeight());
            Log.d("AdsActivity3", "ImageView是否已附着: " + backgroundImageView.isAttachedToWindow());
            Drawable background = backgroundImageView.getBackground();
            Drawable drawable = backgroundImageView.getDrawable();
            Log.d("AdsActivity3", "Background对象: " + background);
            Log.d("AdsActivity3", "Drawable对象: " + drawable);
            Log.d("AdsActivity3", "Drawable是否为空: " + (drawable == null));
            if (drawable != null) {
                Log.d("AdsActivity3", "Drawable类型: " + drawable.getClass().getSimpleName());
                Log.d("AdsActivity3", "Drawable是否有效: " + drawable.isVisible());
                Log.d("AdsActivity3", "Drawable透明度: " + drawable.getAlpha());
            }
            ViewParent parent = backgroundImageView.getParent();
            Log.d("AdsActivity3", "父布局类型: " + (parent != null ? parent.getClass().getSimpleName() : null));
            Log.d("AdsActivity3", "ImageView Z轴值: " + backgroundImageView.getZ());
            int childCount = 0;
            if (parent instanceof ViewGroup)
                childCount = (((ViewGroup) parent).getChildCount());
            Log.d("AdsActivity3", "兄弟视图数量: " + childCount);
            Log.d("AdsActivity3", "=== ImageView状态检查结束 ===");
        } catch (Exception e) {
            Log.e("AdsActivity3", "检查ImageView状态时发生异常", e);
        }
    }

    /**
     * 结束按钮冷却时间
     */
    void endButtonCooldown() {
        // Run by CooldownTicker when its count reaches zero; it restores the button and drops the
        // ticker reference. The button text is left unchanged.
        isButtonCooldown = false;
        button.setEnabled(true);
        button.setAlpha(1.0f);
        cooldownRunnable = null;
    }

    /**
     * 处理广告按钮点击事件
     */
    private void handleAdClick() {
        // Taps during a cooldown are dropped, so after one ad closes the next cannot start until
        // the ticker ends the cooldown.
        if (isButtonCooldown) {
            Log.d("AdsActivity3", "按钮正在冷却中，忽略点击");
            return;
        }
        int serverNumberOfAds = AdConfig.getServerNumberOfAds();
        // Once num has reached the server count, taps do nothing; with a count of 0 or below,
        // every tap is ignored.
        if (num >= serverNumberOfAds) {
            Log.d("AdsActivity3", "已完成所有广告，忽略点击");
            return;
        }
        Log.d("AdsActivity3", "用户点击看广告按钮");
        // The null check covers initView failing to bind the button.
        if (button != null)
            animateButtonPress();

        // 显示真实广告
        showRealRewardVideoAd();
    }

    /**
     * 隐藏加载状态
     */
    private void hideLoadingState() {
        // Going through runOnUiThread lets ad callbacks and delayed retry steps call this from any
        // thread.
        runOnUiThread(() -> applyButtonState(this));
    }

    /**
     * 初始化按钮和文本点击事件
     */
    private void initAction() {
        boolean isExternalMode = isExternalModeButtonEnabled();
        Log.d("AdsActivity3", "外置模式下标 1 按钮是否启用：" + isExternalMode);
        // External mode shows the button, subtitle, popup text, external progress bar and overlay,
        // and hides the sequence progress containers. The other mode does the reverse and makes a
        // tap anywhere in the content view start an ad.
        if (isExternalMode) {
            button.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE); // 显示副标题文本
            text.setVisibility(View.VISIBLE);
            progressBarExternal.setVisibility(View.VISIBLE); // 显示外置进度条
            overlayView.setVisibility(View.VISIBLE); // 显示透明覆盖视图
            progressBarTitleContainer.setVisibility(View.GONE); // 隐藏大标题容器
            progressBarContainer.setVisibility(View.GONE); // 隐藏带容器的序列进度条
            button.setOnClickListener(view -> onButtonClick(this, view));
        } else {
            button.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE); // 隐藏副标题文本
            text.setVisibility(View.GONE);
            progressBarExternal.setVisibility(View.GONE); // 隐藏外置进度条
            overlayView.setVisibility(View.GONE); // 隐藏透明覆盖视图
            // From onCreate this runs with num still 0, so the containers start hidden; the
            // rewarded listener reveals them after the first counted view.
            if (!AdConfig.hasServerConfig() && num > 0) {
                progressBarTitleContainer.setVisibility(View.VISIBLE); // 显示大标题容器
                progressBarContainer.setVisibility(View.VISIBLE); // 显示带容器的序列进度条
                updateProgressBar(); // 立即更新进度条
            } else {
                progressBarTitleContainer.setVisibility(View.GONE); // 隐藏大标题容器
                progressBarContainer.setVisibility(View.GONE); // 隐藏带进度条容器
            }
            ViewGroup contentView = findViewById(android.R.id.content);
            contentView.setOnClickListener(view -> onContentClick(this, view));
        }
    }

    /**
     * 初始化广告配置和按钮文本
     */
    private void initAttr() {
        // Feeds the early-exit check and the update methods that follow.
        int serverNumberOfAds = AdConfig.getServerNumberOfAds();

        // Status type 3 is exempt from the early exit. For any other type num is 0 here, so the
        // jump happens only when the server count is 0 or below; onCreate still runs initAction
        // and the ad loads after InMain returns.
        if (AdConfig.getServerStatusType() != 3 && this.num >= serverNumberOfAds) {
            Log.d("AdsActivity3", "非外置模式且已完成广告观看，直接跳转主页");
            InMain();
            return;
        }
        // Fills the subtitle, popup word, button text and both progress bars from the config for
        // the current num.
        updateServerTexts();
        updateText();
        updateWatchAdButtonText();
        updateProgressBar();
        updateExternalProgressBar();
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        // Views must be bound after setContentView and before any update method, since the rest of
        // the class reads these fields directly. A missing id makes findViewById return null; only
        // the logo call here can then throw, and that is logged instead of ending onCreate.
        try {
            button = findViewById(R.id.button);
            backgroundImageView = findViewById(R.id.background_image); // 初始化背景图片视图
            logoImageView = findViewById(R.id.logo);
            subtitleText = findViewById(R.id.subtitle_text);
            overlayView = findViewById(R.id.overlay_view);
            text = findViewById(R.id.text); // 使用已声明的 text 变量
            popupWordsText = findViewById(R.id.popup_words_text); // 初始化弹窗词汇视图
            progressBarTitleContainer = findViewById(R.id.progress_bar_title_container);
            progressBarTitleImage = findViewById(R.id.progress_bar_title_image);
            progressBarContainer = findViewById(R.id.progress_bar_container); // 初始化带容器的进度条
            progressBarText = findViewById(R.id.progress_bar_text);
            progressBar = findViewById(R.id.progress_bar);
            progressSliderIcon = findViewById(R.id.progress_slider_icon);
            progressBarExternal = findViewById(R.id.progress_bar_external);
            progressBarExternalBar = findViewById(R.id.progress_bar_external_bar);
            progressSliderIconExternal = findViewById(R.id.progress_slider_icon_external);
            logoImageView.setVisibility(View.GONE);
            // Draws the external bar at num 0 right away; initAttr redraws it with the same value.
            updateExternalProgressBar();
        } catch (Exception e) {
            Log.e("AdsActivity3", "initView异常: " + e.getMessage(), e);
            // 不中断流程
        }
    }

    /**
     * 检查外置模式下标 1 按钮是否启用
     *
     * @return 启用状态
     */
    private boolean isExternalModeButtonEnabled() {
        // External mode depends only on the second entry, index 1, of the server button settings.
        // It needs a config, a list of at least 2 entries and enabled equal to 1; any other value,
        // a missing entry or an exception reads as off.
        try {
            AdConfigData serverConfig = AdConfig.getServerConfig();
            if (serverConfig == null || serverConfig.getButtonSettings() == null || serverConfig.getButtonSettings().size() <= 1)
                return false;
            AdConfigData.ButtonSetting buttonSetting = serverConfig.getButtonSettings().get(1);
            return buttonSetting != null && buttonSetting.getEnabled() == 1;
        } catch (Exception e) {
            Log.e("AdsActivity3", "检查按钮启用状态异常", e);
            return false;
        }
    }

    /**
     * 验证URL格式是否有效
     *
     * @param url 图片URL
     * @return 是否有效
     */
    private boolean isValidImageUrl(String url) {
        if (url == null || url.isEmpty())
            return false;
        try {
            url = url.toLowerCase(Locale.ROOT);
            return url.startsWith("http://") || url.startsWith("https://") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png") || url.contains(".gif") || url.contains(".webp");
        } catch (Exception e) {
            Log.e("AdsActivity3", "URL验证异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 加载背景图片
     */
    private void loadBackgroundImage() {
        Log.d("AdsActivity3", "=== 开始加载背景图片 ===");
        // The image is picked by the current num, so this is called again after each counted view
        // to switch to the image for the new count.
        String backgroundImageUrl = AdConfig.getImageOfAdsByAdCount(num);
        Log.d("AdsActivity3", "从AdConfig获取到背景图片URL(广告次数=" + num + "): " + backgroundImageUrl);
        boolean hasServerConfig = AdConfig.hasServerConfig();
        Log.d("AdsActivity3", "是否有服务器配置: " + hasServerConfig);
        // An empty or unusable URL falls back to the bundled local_bg drawable, with no remote
        // load and no timeout check.
        if (backgroundImageUrl == null || backgroundImageUrl.isEmpty()) {
            Log.w("AdsActivity3", "背景图片URL为空或null，使用本地背景图片");
            backgroundImageView.setImageResource(R.drawable.local_bg);
            return;
        }
        Log.d("AdsActivity3", "使用服务器配置的背景图片URL: '" + backgroundImageUrl + "'");
        if (!isValidImageUrl(backgroundImageUrl)) {
            Log.w("AdsActivity3", "图片URL格式无效: '" + backgroundImageUrl + "'");
            backgroundImageView.setImageResource(R.drawable.local_bg);
            return;
        }
        // Clears any background color before the remote image goes into the view.
        backgroundImageView.setBackgroundColor(0);
        // The listener only logs view state on each layout change.
        backgroundImageView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onBackgroundLayoutChange(this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
        ImageLoaderUtils.loadBackgroundImage(this, backgroundImageUrl, backgroundImageView);
        Log.d("AdsActivity3", "背景图片加载请求已发送，URL: '" + backgroundImageUrl + "'");
        // A Handler built without a looper uses the calling thread's looper; here that is the UI
        // thread, from onCreate or from runOnUiThread in the reward callback.
        new Handler().postDelayed(() -> onBackgroundImageTimeout(this, hasServerConfig), 2000);
    }

    /**
     * 预加载激励视频广告（单条+批量策略）
     */
    private void preloadRewardVideoAd() {
        Log.d("AdsActivity3", "=== 开始预加载激励视频广告（单条+批量） ===");

        try {
            // The rewarded unit id comes from the All key of the resolver's map; without an id
            // nothing is preloaded.
            String rewardUnitId = (String) AdUnitIdResolver.getRewardedAdUnitIds(this).get("All");
            Log.d("AdsActivity3", "激励视频广告位ID: " + rewardUnitId);

            if (rewardUnitId == null || rewardUnitId.isEmpty()) {
                Log.w("AdsActivity3", "未配置激励视频广告位ID");
                return;
            }

            // The first request is made only when no rewarded ad is ready, and the second is sent
            // every time, so a cold start issues two load calls with the same unit id and trigger
            // event.
            TakuAdManager adManager = TakuAdManager.getInstance();

            // 第一步：单条加载
            if (!adManager.isRewardedVideoReady()) {
                Log.d("AdsActivity3", "激励视频广告未就绪，开始单条加载");
                adManager.loadRewardedAd(this, rewardUnitId, TakuAdManager.AdTriggerEvent.PAGE_ENTER);
            } else {
                Log.d("AdsActivity3", "激励视频广告已就绪（单条），无需重新加载");
            }

            // 第二步：额外触发一次批量加载，增加库存（不管是否已就绪）
            Log.d("AdsActivity3", "额外触发批量广告加载以增加库存");
            adManager.loadRewardedAd(this, rewardUnitId, TakuAdManager.AdTriggerEvent.PAGE_ENTER);

        } catch (Exception e) {
            Log.e("AdsActivity3", "预加载激励视频广告失败", e);
        }
    }

    /**
     * 上报进入前置广告页面事件
     */
    private void reportEnterPreAdPage() {
        // Tracking failures are caught, so reporting cannot stop onCreate.
        try {
            UserBehaviorTracker.Companion.getInstance().trackBehavior(
                    UserBehaviorTracker.TriggerPoint.USER_INFO_PREAD_PAGE2,
                    UserBehaviorTracker.BehaviorModule.OTHER,
                    UserBehaviorTracker.BehaviorType.USER_INTO,
                    "外置广告页面", // targetName
                    UserBehaviorTracker.BehaviorTargetType.PAGE,
                    "外置模式", // targetContent
                    "进入前置广告页面", // eventDesc
                    null, // reachPageName
                    null, // buttonIdentification
                    null, // personalityTagIds
                    null  // personalityTagNames
            );
        } catch (Exception e) {
            Log.e("AdsActivity3", "上报进入前置广告页面异常", e);
        }
    }

    /**
     * 显示加载状态
     */
    private void showLoadingState() {
        // Like hideLoadingState, this goes through runOnUiThread so retry steps and callbacks can
        // call it.
        runOnUiThread(() -> applyLoadingState(this));
    }

    /**
     * 显示网络提示
     */
    private void showNetworkToast() {
        runOnUiThread(() -> showNetworkErrorToast(this));
    }

    /**
     * 展示外置模式返回主页广告，结合组合插屏开关
     */
    private void showOutAdsBackInterstitial() {
        Log.d("AdsActivity3", "=== 检查外置模式进入主页插屏广告 ===");
        // 检查组合插屏开关
        if (!AdConfig.isCombineInterstitialEnabled()) {
            Log.d("AdsActivity3", "组合插屏已关闭，不展示插屏广告，直接进入主页");
            // 组合插屏关闭，直接跳转主页（不展示插屏）
            int serverNumberOfAds = AdConfig.getServerNumberOfAds();
            if (num >= serverNumberOfAds)
                InMain();
            return;
        }

        try {
            TakuAdManager adManager = TakuAdManager.getInstance();
            // One flag per call is shared by the listener, the failed-show branch and the timeout
            // check; whichever sets it first makes the navigation decision, and the others then do
            // nothing.
            AdRewardFlag adRewardFlag = new AdRewardFlag();
            // 设置插屏广告监听器：用 rewardFlag 标记回调，防止重复执行 InMain()
            adManager.setInterstitialListener(new InterstitialAdListener(adRewardFlag, this));
            // 展示外置模式插屏
            int isLimitReached = num >= AdConfig.getServerNumberOfAds() ? 1 : 0;
            boolean showResult = adManager.showInterstitialWithOptions(this, AdTriggerPoint.INTER_OUT, true, num, isLimitReached);
            if (!showResult) {
                Log.w("AdsActivity3", "插屏广告未展示成功，检查是否需要跳转主页");
                // A callback may already have fired during the show call and handled navigation.
                if (adRewardFlag.value)
                    return;
                // 广告未展示，且未回调，满足次数时跳转主页（防止用户卡住）
                adRewardFlag.value = true;
                int serverNumberOfAds = AdConfig.getServerNumberOfAds();
                if (num >= serverNumberOfAds)
                    InMain();
            }
            // 超时检查：防止插屏广告回调丢失（3 秒超时）
            handler.postDelayed(() -> checkInterstitialTimeout(adRewardFlag, this), 3000);
        } catch (Exception error) {
            Log.e("AdsActivity3", "展示插屏广告异常", error);
            // 异常时直接跳转主页，避免卡住
            int serverNumberOfAds = AdConfig.getServerNumberOfAds();
            if (num >= serverNumberOfAds)
                InMain();
        }
    }

    /**
     * 展示真实激励视频广告
     */
    private void showRealRewardVideoAd() {
        Log.d("AdsActivity3", "开始展示真实激励视频广告");
        try {
            TakuAdManager adManager = TakuAdManager.getInstance();
            int serverNumberOfAds = AdConfig.getServerNumberOfAds();

            // Same status-3 exemption as initAttr: any other type with num at or above the target
            // goes straight to the main page.
            if (AdConfig.getServerStatusType() != 3 && num >= serverNumberOfAds) {
                Log.d("AdsActivity3", "非外置模式且已完成广告观看，跳转主页");
                InMain();
                return;
            }

            // Not ready: request a load, show the loading look and poll from step 0; a later ready
            // check calls this method again.
            if (!adManager.isRewardedVideoReady()) {
                Log.w("AdsActivity3", "⚠️ 激励视频广告未就绪,尝试立即加载...");

                // 触发广告加载
                String adUnitId = (String) AdUnitIdResolver.getRewardedAdUnitIds(this).get("All");

                if (adUnitId != null && !adUnitId.isEmpty()) {
                    adManager.loadRewardedAd(this, adUnitId, TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY);
                    Log.d("AdsActivity3", "已触发广告加载,等待就绪...");

                    // 显示加载状态
                    showLoadingState();

                    // 开始重试
                    startAdLoadingRetry(adManager, serverNumberOfAds, adUnitId, 0, 0);
                } else {
                    // Without a unit id nothing loads, no polling starts, and the button keeps its
                    // current state.
                    Log.e("AdsActivity3", "❌ 未配置广告位ID");
                }
                return;
            }

            // Both flags are reset before each show, so state from an earlier ad cannot count for
            // or block this one.
            isPlayFailed = false;
            adShowConfirmed = false;

            // This listener replaces any earlier one on the shared manager and is cleared in
            // onDestroy.
            adManager.setRewardedListener(new TakuAdManager.RewardedAdListener() {
                @Override
                public void onRewarded(String adPlatform, String adErrorCode, String message) {
                    // Setting isPlayFailed here makes a later onAdShow2 ignore its reward for this
                    // ad.
                    Log.e("AdsActivity3", "❌ 激励视频广告播放失败：" + adPlatform + ", " + adErrorCode + " - " + message);
                    isPlayFailed = true;
                    hideLoadingState();
                }

                @Override
                public void onAdShow2(String adCode) {
                    Log.d("AdsActivity3", "🎁 激励视频广告获得奖励：" + adCode);
                    // A view counts only when onAdPlayEnd has set adShowConfirmed and onRewarded
                    // has not set isPlayFailed since. The new count then drives the progress bars,
                    // popup word and background image.
                    if (!isPlayFailed && adShowConfirmed) {
                        num++;
                        updateText();
                        runOnUiThread(() -> loadBackgroundImage());
                        boolean hasServerConfig = AdConfig.hasServerConfig();
                        boolean isExternalMode = isExternalModeButtonEnabled();
                        // The containers hidden by initAction are revealed after the first counted
                        // view unless a server config with external mode is active. Example: with
                        // no server config and num going from 0 to 1 they appear; at num 2 this is
                        // skipped, since they are already visible.
                        if ((!hasServerConfig || !isExternalMode) && num == 1) {
                            runOnUiThread(() -> {
                                progressBarTitleContainer.setVisibility(View.VISIBLE);
                                progressBarContainer.setVisibility(View.VISIBLE);
                                updateProgressBar();
                            });
                        }
                    } else {
                        Log.w("AdsActivity3", "⚠️ 非法奖励回调（isPlayFailed=" + isPlayFailed + ", adShowConfirmed=" + adShowConfirmed + "），忽略本次奖励");
                    }
                }

                @Override
                public void onAdClicked2(String adCode) {
                    Log.d("AdsActivity3", "⏹️ 激励视频广告播放结束：" + adCode);
                }

                @Override
                public void onAdPlayEnd(String adCode) {
                    Log.d("AdsActivity3", "▶️ 激励视频广告开始播放：" + adCode);
                    // Entering play clears the failure mark, confirms the show, cancels any
                    // network reminder and removes the loading look.
                    isPlayFailed = false;
                    adShowConfirmed = true;
                    stopNetworkToastReminder();
                    hideLoadingState();
                }

                @Override
                public void onAdClosed(String adCode) {
                    Log.d("AdsActivity3", "🔒 激励视频广告已关闭：" + adCode);
                    // The cooldown starts before the interstitial step, so taps stay blocked while
                    // the interstitial and the cooldown run.
                    startButtonCooldown();
                    showOutAdsBackInterstitial();
                }

                @Override
                public void onAdLoadFailed(String errorCode, String errorMessage) {
                    Log.e("AdsActivity3", "❌ 激励视频广告加载失败：" + errorCode + " - " + errorMessage);
                    hideLoadingState();
                }

                @Override
                public void onAdLoaded() {
                    Log.d("AdsActivity3", "✅ 激励视频广告加载成功");
                    hideLoadingState();
                }
            });

            Log.d("AdBehaviorReporter", "外置激励");
            // The last two arguments are the 1-based number of the view being shown and a flag
            // that is 1 when it is the last required one. Example: target 3 and num 1 pass 2 and
            // 0; num 2 passes 3 and 1.
            if (!adManager.showRewardedWithOptions(this, AdTriggerPoint.REWARDED_OUT, true, num + 1, num + 1 < serverNumberOfAds ? 0 : 1)) {
                Log.w("AdsActivity3", "⚠️ 广告未准备好，无法显示，清除回调后回退到加载+重试");
                // A refused show removes the listener just set and falls back to the same
                // load-and-poll path as the not-ready case.
                adManager.setRewardedListener(null);
                isPlayFailed = false;
                adShowConfirmed = false;
                String adUnitId = (String) AdUnitIdResolver.getRewardedAdUnitIds(this).get("All");
                if (adUnitId != null && !adUnitId.isEmpty()) {
                    adManager.loadRewardedAd(this, adUnitId, TakuAdManager.AdTriggerEvent.USER_SHOW_ATTEMPT_NOT_READY);
                    showLoadingState();
                    startAdLoadingRetry(adManager, serverNumberOfAds, adUnitId, 0, 0);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged; the button state is left as it was.
            Log.e("AdsActivity3", "❌ 展示激励视频广告异常", e);
        }
    }

    /**
     * 统一的加载重试逻辑
     *
     * @param adManager     广告管理器实例
     * @param maxAdCount    最大广告数
     * @param adUnitId      广告位ID
     * @param retryCount    当前重试次数
     * @param elapsedTime   已等待时间
     */
    private void startAdLoadingRetry(TakuAdManager adManager, int maxAdCount, String adUnitId, int retryCount, long elapsedTime) {
        // Schedules the next readiness check on the main looper unless the step or time limit is
        // reached; then the loading look is removed and no ad plays until the next tap.
        if (retryCount < MAX_RETRY_COUNT && elapsedTime < MAX_WAIT_TIME) {
            // The wait grows linearly: step 0 waits 500 ms and step 3 waits 2000 ms.
            long delay = INITIAL_RETRY_DELAY * (retryCount + 1);
            Log.d("AdsActivity3", "等待广告就绪,重试次数=" + retryCount + ",等待=" + delay + "ms,已耗时=" + elapsedTime + "ms");
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryAdLoading(adManager, retryCount, this, maxAdCount, adUnitId, elapsedTime, delay), delay);
        } else {
            Log.e("AdsActivity3", "❌ 广告加载超时,重试次数=" + retryCount + ",耗时=" + elapsedTime + "ms");
            hideLoadingState();
        }
    }

    /**
     * 开始按钮冷却时间
     */
    private void startButtonCooldown() {
        // A cooldown of 0 or below is skipped entirely, and the button stays enabled.
        int serverButtonCooldown = AdConfig.getServerButtonCooldown();
        if (serverButtonCooldown > 0) {
            isButtonCooldown = true;
            button.setEnabled(false);
            button.setAlpha(0.5f);
            // Posted with no delay, the ticker's first run already counts one second, so a
            // cooldown of N seconds ends about N seconds later.
            cooldownRunnable = new CooldownTicker(serverButtonCooldown, this);
            handler.post(cooldownRunnable);
        }
    }

    /**
     * 开始网络提醒
     */
    private void startNetworkToastReminder() {
        showNetworkToast();
        networkToastRunnable = new Runnable() {
            @Override
            public void run() {
                showNetworkToast();
                handler.postDelayed(this, NETWORK_TOAST_INTERVAL);
            }
        };
        handler.postDelayed(networkToastRunnable, NETWORK_TOAST_INTERVAL);
    }

    /**
     * 停止网络提醒
     */
    private void stopNetworkToastReminder() {
        // Cancels the pending reminder run and clears the field; when no reminder exists, it only
        // sets the field to null again.
        if (networkToastRunnable != null)
            handler.removeCallbacks(networkToastRunnable);
        networkToastRunnable = null;
    }

    /**
     * 更新外置模式进度条
     */
    private void updateExternalProgressBar() {
        try {
            // The target falls back to 3 when the server count is 0 or below. Example: count 0 and
            // num 1 give max 3, progress 1 and a slider one third along the track. Nothing is
            // drawn when any of the three views is unbound.
            Integer serverAdCount = AdConfig.getServerNumberOfAds();
            int maxCount = serverAdCount > 0 ? serverAdCount : 3;
            if (progressBarExternal != null && progressBarExternalBar != null && progressSliderIconExternal != null) {
                progressBarExternalBar.setMax(maxCount);
                progressBarExternalBar.setProgress(num);
                updateExternalSliderIconPosition(num, maxCount);
            }
        } catch (Exception e) {
            Log.e("AdsActivity3", "updateExternalProgressBar 异常：" + e.getMessage(), e);
        }
    }

    /**
     * 更新外置模式滑块图标位置
     *
     * @param progress 当前进度
     * @param max      最大进度
     */
    private void updateExternalSliderIconPosition(int progress, int max) {
        // Returns early when max is 0 or below, so no ratio is computed from it.
        if (max <= 0) return;
        float progressRatio = (float) progress / max;
        progressBarExternalBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public static void reposition(AdsActivity3 AdsActivity3, int progress, int max) {
                AdsActivity3.updateExternalSliderIconPosition(progress, max);
            }

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call. If either width is still 0, it
                // tries again after 100 ms by calling this method, which registers a new listener.
                progressBarExternalBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int progressBarWidth = progressBarExternalBar.getWidth();
                float sliderIconWidth = progressSliderIconExternal.getWidth();
                if (progressBarWidth <= 0 || sliderIconWidth <= 0) {
                    progressBarExternalBar.postDelayed(() -> reposition(AdsActivity3.this, progress, max), 100);
                    return;
                }
                // The left margin runs from 0 up to the bar width minus the icon width. Example:
                // bar 600 px, icon 40 px and progress 1 of 3 give 560 * 0.333 = 186.67, stored as
                // 186. The cast requires the icon to sit in a FrameLayout.
                float totalOffset = progressBarWidth - sliderIconWidth;
                float targetX = totalOffset * progressRatio;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressSliderIconExternal.getLayoutParams();
                params.leftMargin = (int) targetX;
                progressSliderIconExternal.setLayoutParams(params);
                progressSliderIconExternal.setVisibility(View.VISIBLE);
                // A fully transparent icon is made opaque once placed.
                if (progressSliderIconExternal.getAlpha() == 0)
                    progressSliderIconExternal.setAlpha(1.0f);
            }
        });
    }

    /**
     * 更新弹窗词汇
     */
    private void updatePopupWords() {
        List<String> popupWords = AdConfig.getPopupWords();
        if (popupWords == null || popupWords.isEmpty()) return;
        // Uses the word at index num, capped at the last index, and walks back to the nearest
        // non-blank entry. Example: words ['a', '', ' '] with num 2 check index 2 and then 1, both
        // blank, and show 'a'. If every entry up to the cap is blank, the text keeps its earlier
        // value.
        int currentIndex = Math.min(num, popupWords.size() - 1);
        for (int i = currentIndex; i >= 0; i--) {
            String trimWord = popupWords.get(i);
            if (!StringsKt.isBlank(
                    trimWord
            )) {
                String popupWord = popupWords.get(i);
                text.setText(popupWord);
                break;
            }
        }
    }

    /**
     * 更新进度条
     */
    private void updateProgressBar() {
        try {
            Integer serverAdCount = AdConfig.getServerNumberOfAds();
            int maxCount = serverAdCount > 0 ? serverAdCount : 3;
            // The remaining count is the target minus num, so it reads 0 at the target. Example:
            // target 3 and num 1 give '还差 2 个视频即可免费使用'.
            int remainingCount = maxCount - num;
            if (progressBarContainer != null && progressBarText != null && progressBar != null && progressSliderIcon != null) {
                progressBarText.setText("还差 " + remainingCount + " 个视频即可免费使用");
                progressBar.setMax(maxCount);
                progressBar.setProgress(num);
                updateSliderIconPosition(num, maxCount);
            }
        } catch (Exception e) {
            Log.e("AdsActivity3", "updateProgressBar 异常：" + e.getMessage(), e);
        }
    }

    /**
     * 更新服务器文本
     */
    private void updateServerTexts() {
        try {
            // Only a server config changes the subtitle; otherwise the text from the layout stays.
            boolean hasServerConfig = AdConfig.hasServerConfig();
            Log.d("AdsActivity3", "是否有服务器配置: " + hasServerConfig);
            if (hasServerConfig) {
                AdConfigData serverConfig = AdConfig.getServerConfig();
                if (serverConfig != null) {
                    String titleOfAds = serverConfig.getTitleOfAds();
                    subtitleText.setText(titleOfAds);
                    Log.d("AdsActivity3", "副标题已更新为: " + titleOfAds);
                }
            }
        } catch (Exception e) {
            Log.e("AdsActivity3", "更新服务器文本异常", e);
        }
    }

    /**
     * 更新滑块图标位置
     *
     * @param progress 当前进度
     * @param max      最大进度
     */
    private void updateSliderIconPosition(int progress, int max) {
        // Same placement steps as updateExternalSliderIconPosition, applied to the sequence
        // progress bar and its slider icon.
        if (max <= 0) return;
        float progressRatio = (float) progress / max;
        progressBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public static void reposition(AdsActivity3 AdsActivity3, int progress, int max) {
                AdsActivity3.updateSliderIconPosition(progress, max);
            }

            @Override
            public void onGlobalLayout() {
                progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int progressBarWidth = progressBar.getWidth();
                float sliderIconWidth = progressSliderIcon.getWidth();
                if (progressBarWidth <= 0 || sliderIconWidth <= 0) {
                    progressBar.postDelayed(() -> reposition(AdsActivity3.this, progress, max), 100);
                    return;
                }
                float totalOffset = progressBarWidth - sliderIconWidth;
                float targetX = totalOffset * progressRatio;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressSliderIcon.getLayoutParams();
                params.leftMargin = (int) targetX;
                progressSliderIcon.setLayoutParams(params);
                progressSliderIcon.setVisibility(View.VISIBLE);
                if (progressSliderIcon.getAlpha() == 0)
                    progressSliderIcon.setAlpha(1.0f);
            }
        });
    }

    /**
     * 更新文本显示
     */
    private void updateText() {
        // Refreshes everything that depends on num; called from initAttr and after each counted
        // view.
        updateExternalProgressBar();
        updateProgressBar();
        updatePopupWords();
    }

    /**
     * 更新按钮文本
     */
    private void updateWatchAdButtonText() {
        try {
            // The button text always comes from AdConfig, and this is also how applyButtonState
            // removes the loading placeholder.
            String buttonText = AdConfig.getExternalModeButtonText();
            Log.d("AdsActivity3", "从服务器获取到按钮文本：" + buttonText);
            TextView realButtonText = button.findViewById(R.id.button_text);
            if (realButtonText != null)
                realButtonText.setText(buttonText);
        } catch (Exception e) {
            Log.e("AdsActivity3", "更新按钮文本异常", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AdsActivity3", "=== AdsActivity3 onCreate开始执行 ===");
        Log.d("AdsActivity3", "Activity生命周期: onCreate被调用");
        Log.d("AdsActivity3", "当前线程: " + Thread.currentThread().getName());
        Log.d("AdsActivity3", "进程名: " + android.os.Process.myPid());

        try {
            // 执行广告系统诊断
            Log.d("AdsActivity3", "开始执行广告系统诊断");
            // Diagnostics run before the layout is set, so they cannot rely on this screen's
            // views.
            AdDiagnosticsHelper.performFullDiagnostics(this);
            Log.d("AdsActivity3", "广告系统诊断完成");

            Log.d("AdsActivity3", "准备设置ContentView");
            // The layout must be set before initView binds views.
            setContentView(R.layout.activity_ads3_enhanced);
            Log.d("AdsActivity3", "ContentView 设置完成");

            // 上报进入前置广告页面
            reportEnterPreAdPage();

            // Order matters: views are bound first, and then the background, counters and click
            // mode read them.
            initView();

            loadBackgroundImage();
            initAttr();
            initAction();

            // 加载插屏广告并预加载激励视频广告
            String interUnitId = (String) AdUnitIdResolver.getInterstitialAdUnitIds(this).get("All");
            TakuAdManager.getInstance().loadInterstitialAd(this, interUnitId, TakuAdManager.AdTriggerEvent.PAGE_ENTER);
            preloadRewardVideoAd();

        } catch (Exception error) {
            // Any exception during setup sends the user to MainActivity without the interstitial
            // extra or a stored watch time; a failure there as well is only logged.
            Log.e("AdsActivity3", "AdsActivity3 onCreate执行过程中发生异常", error);
            try {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                Log.e("AdsActivity3", "回退到主界面也失败了", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理资源
        stopNetworkToastReminder();
        try {
            TakuAdManager adManager = TakuAdManager.getInstance();
            adManager.setRewardedListener(null);
            adManager.setInterstitialListener(null);
        } catch (Exception e) {
            Log.e("AdsActivity3", "清除激励视频回调异常", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
