/*
 * Shows a full-screen dialog that tracks how many ads the user has watched toward a target,
 * keeping the watched count in the "app_prefs" SharedPreferences under "WATCHED_AD_COUNT".
 * onCreate inflates the layout, binds the views and sizes the card, then reads the stored count
 * and the AdConfig target. It also applies the server title, button text and background image and
 * refreshes the progress bar, button label and popup word. Tapping the watch button calls
 * TipListener.sure() and starts a once-per-second cooldown on the main looper. The host reports
 * watched ads through addWatchCount or updateWatchCount, which dismiss the dialog and call close()
 * once the count reaches the target.
 */
package com.priratra.chengziqipao.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priratra.chengziqipao.AdConfig;
import com.priratra.chengziqipao.R;

import java.util.List;

/**
 * 首页提示弹窗
 * <p></p>
 * 增强版主页广告弹窗组件
 * 支持：动态广告数量、冷却、弹字、服务器动态配置
 */
@SuppressLint("SetTextI18n")
public final class MainAdsDialogEnhanced extends Dialog {
    /**
     * Bound to the main looper so each cooldown tick runs on the UI thread and can change the
     * button directly.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private Button sureButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView titleText;
    private TextView popupWordText;
    private ImageView bgImage;      // 背景图控件
    private LinearLayout cardRoot;  // 卡片根布局（用于动态宽度）
    /**
     * currentCount mirrors the persisted value on every change, while targetCount is kept only in
     * memory.
     */
    private int currentCount;
    private boolean isButtonCooldown;
    private int targetCount;

    private TipListener tipListener;
    private Runnable cooldownRunnable;

    // 保存内置模式按钮文案的基础部分（去掉动态数字）
    private String builtInButtonBaseText = "看广告";

    public static final int $stable = 8;

    /**
     * Adds one, saves it and refreshes all three displays; with target 3 and count 2, the count
     * becomes 3, so the dialog is dismissed and then close() is called.
     */
    public final void addWatchCount() {
        currentCount++;
        saveWatchedAdCount(currentCount);
        Log.d("MainAdsDialog", "增加观看计数 - 当前: " + currentCount + ", 目标: " + targetCount);
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
        if (currentCount >= targetCount) {
            Log.d("MainAdsDialog", "广告观看完成，关闭弹窗");
            dismiss();

            if (tipListener != null) tipListener.close();
        }
    }

    /**
     * 获取冷却时间（秒）
     */
    private int getButtonCooldown() {
        // 从 AdConfig 获取服务器下发的冷却时间
        int cooldownSeconds = AdConfig.getServerButtonCooldown();
        Log.d("MainAdsDialog", "从 AdConfig 获取按钮冷却时间：" + cooldownSeconds + " 秒");

        // 如果服务器返回 0 或负数，表示不需要冷却
        return cooldownSeconds > 0 ? cooldownSeconds : 0;
    }

    /**
     * 获取弹字列表
     */
    private List<String> getPopupWords() {
        // 直接返回 AdConfig 中的弹词列表
        return AdConfig.getPopupWords();
    }

    /**
     * 获取总广告数（优先服务器下发）
     */
    private int getTargetAdCount() {
        // 从 AdConfig 获取服务器下发的总广告数
        int serverAdCount = AdConfig.getServerNumberOfAds();
        Log.d("MainAdsDialog", "从AdConfig获取服务器广告数量: " + serverAdCount);
        // A server value of 0 or less falls back to 3 ads.
        return serverAdCount > 0 ? serverAdCount : 3; // 默认3条
    }

    private int getWatchedAdCount() {
        return getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getInt("WATCHED_AD_COUNT", 0);
    }

    public final float getCurrentProgress() {
        // Returns a fraction, e.g. 1 of 3 gives about 0.333; a target of 0 or less returns 0
        // instead of dividing by zero.
        return targetCount > 0 ? (float) currentCount / targetCount : 0f;
    }

    public final boolean isCompleted() {
        // With a target of 0 this is true even when nothing has been watched.
        return currentCount >= targetCount;
    }

    /**
     * 初始化数据（服务器优先）
     */
    private void initData() {
        // Both counts must be set before applyConfigContent, because the background image is
        // chosen by currentCount.
        currentCount = getWatchedAdCount();
        targetCount = getTargetAdCount();
        Log.d("MainAdsDialog", "初始化数据 - 当前: " + currentCount + ", 目标: " + targetCount);

        applyConfigContent(); // 应用服务器卡片内容（标题/背景图/按钮文案）
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
    }

    /**
     * 调整卡片宽度：基于屏幕宽度自适应
     */
    private void adjustCardWidth() {
        if (cardRoot == null) return;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        // 计算目标宽度：屏幕宽度的 86%（留出两侧边距）
        int popMaxWidth = (int) (400 * dm.density);
        // Takes 86% of the screen width, capped at 400dp. For example, 1080px at density 3 gives
        // 928, below the 1200 cap; 2560px at density 2 gives 2201, capped to 800.
        int cardWidth = (int) (screenWidth * 0.86f);
        cardWidth = Math.min(cardWidth, popMaxWidth);  // 不超过最大宽度

        // 动态设置宽度
        ViewGroup.LayoutParams lp = cardRoot.getLayoutParams();
        lp.width = cardWidth;
        cardRoot.setLayoutParams(lp);
    }

    /**
     * 加载服务器文案 + 背景图
     */
    private void applyConfigContent() {
        // 1. 显示服务器文案
        String serverTitle = AdConfig.getServerTitleOfAds();
        if (serverTitle != null && !serverTitle.isEmpty()) {
            titleText.setText(serverTitle);
        }

        // 同时获取并保存内置模式的按钮文案供动态更新使用
        String mode = AdConfig.getBuiltInModeButtonText();
        if (mode != null && !mode.isEmpty()) {
            builtInButtonBaseText = mode;
        }

        // 2. 加载背景图
        String imageUrl = AdConfig.getImageOfAdsByAdCount(currentCount);
        // Falls back from the count-specific image to the general ad image, then to the
        // open-screen image. Only null triggers a fallback, so an empty count-specific URL stops
        // the chain and nothing is loaded.
        if (imageUrl == null) {
            imageUrl = AdConfig.getServerImageOfAds();
            if (imageUrl == null) {
                imageUrl = AdConfig.getServerOpenScreenImage();
            }
        }

        // 仅当有图片 URL 时才加载，不处理加载失败的兜底
        if (imageUrl != null && !imageUrl.isEmpty()) {
            try {
                // Glide loads asynchronously, so bgImage becomes visible only once the drawable
                // arrives and is hidden again when the target is cleared. The catch only covers
                // exceptions thrown while starting the request.
                Glide.with(getContext())
                        .load(imageUrl)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                bgImage.setImageDrawable(resource);
                                bgImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                bgImage.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                Log.e("MainAdsDialog", "加载弹窗背景图失败", e);
                bgImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        sureButton = findViewById(R.id.sure);
        cancelButton = findViewById(R.id.cancel);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.progressText);
        titleText = findViewById(R.id.title);
        popupWordText = findViewById(R.id.popupWord);
        bgImage = findViewById(R.id.bgImage); // 绑定背景图
        cardRoot = findViewById(R.id.card_root); // 绑定卡片根布局

        // 应用动态宽度
        adjustCardWidth();

        sureButton.setOnClickListener(v -> onSureClick());
        cancelButton.setOnClickListener(v -> onCancelClick());
    }

    /**
     * 按钮冷却结束
     */
    final void endButtonCooldown() {
        // Restores the enabled, fully opaque button and its progress label. Clearing
        // cooldownRunnable marks that no tick is pending.
        isButtonCooldown = false;
        sureButton.setEnabled(true);
        sureButton.setAlpha(1.0f);
        updateButtonText();
        cooldownRunnable = null;
        Log.d("MainAdsDialog", "按钮冷却结束");
    }

    private void onCancelClick() {
        if (tipListener != null) tipListener.close();
        dismiss();
    }

    /**
     * 点击确定看广告
     */
    private void onSureClick() {
        // Clicks during cooldown or after the target is reached are dropped. Otherwise the
        // listener is told first, and the cooldown starts afterwards.
        if (isButtonCooldown) {
            Log.d("MainAdsDialog", "按钮正在冷却中，忽略点击");
            return;
        }
        if (currentCount >= targetCount) {
            Log.d("MainAdsDialog", "广告任务已完成，忽略点击");
            return;
        }
        Log.d("MainAdsDialog", "用户点击看广告按钮");
        if (tipListener != null) tipListener.sure();
        startButtonCooldown();
    }

    /**
     * 保存已看广告数
     */
    private void saveWatchedAdCount(int count) {
        getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("WATCHED_AD_COUNT", count)
                .apply();
    }

    /**
     * 根据服务器配置决定是否启用按钮冷却
     */
    private void startButtonCooldown() {
        // 从 AdConfig 获取服务器动态下发的冷却时间
        int dynamicCooldown = getButtonCooldown();

        // 只有当服务器配置的冷却时间大于 0 时才启用冷却功能
        if (dynamicCooldown > 0) {
            isButtonCooldown = true;
            updateCooldownButtonText(dynamicCooldown);
            sureButton.setEnabled(false);
            sureButton.setAlpha(0.5f);

            Log.d("MainAdsDialog", "开始按钮冷却，时长：" + dynamicCooldown + "秒");

            cooldownRunnable = new Runnable() {
                int c = dynamicCooldown;

                @Override
                public void run() {
                    // With a 3-second cooldown, the first run shows 3 immediately, then 2 and 1 at
                    // one-second intervals. When c reaches 0, about 3 seconds after the start, the
                    // button is re-enabled.
                    if (c > 0) {
                        updateCooldownButtonText(c);
                        c--;
                        handler.postDelayed(this, 1000);
                    } else {
                        endButtonCooldown();
                    }
                }
            };
            handler.post(cooldownRunnable);
        }
    }

    /**
     * 更新按钮文字：显示当前进度（动态）
     */
    private void updateButtonText() {
        if (sureButton == null) return;
        // Combines the server or default base text with the count, e.g. "看广告（1/3）".
        String text = builtInButtonBaseText + "（" + currentCount + "/" + targetCount + "）";
        sureButton.setText(text);
    }

    /**
     * 更新冷却中按钮文字
     */
    final void updateCooldownButtonText(int seconds) {
        sureButton.setText("冷却中... (" + seconds + " 秒)");
    }

    /**
     * 根据广告观看次数从固定列表中显示对应的弹词
     */
    private void updatePopupWord() {
        if (popupWordText == null) return;

        List<String> words = getPopupWords();
        if (words == null || words.isEmpty()) {
            popupWordText.setVisibility(View.GONE);
            return;
        }

        // 根据广告观看次数选择对应的索引
        // 索引从 0 开始，所以减 1，并确保不越界
        int index = Math.min(Math.max(currentCount - 1, 0), words.size() - 1);
        String word = words.get(index);
        if (word == null || word.isEmpty()) {
            popupWordText.setVisibility(View.GONE);
            return;
        }

        popupWordText.setText(word);
        popupWordText.setVisibility(View.VISIBLE);
    }

    /**
     * Clears and saves the count without closing the dialog.
     */
    public final void resetWatchCount() {
        currentCount = 0;
        saveWatchedAdCount(0);
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
    }

    /**
     * Sets and saves an absolute count but never dismisses, even at or above the target.
     */
    public final void setCurrentCount(int count) {
        currentCount = count;
        saveWatchedAdCount(count);
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
    }

    /**
     * Changes only the in-memory target and does not check completion, so a lower target leaves
     * the dialog open until the next count update.
     */
    public final void setTargetCount(int count) {
        targetCount = count;
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
    }

    public final void setTipListener(@NonNull TipListener listener) {
        tipListener = listener;
    }

    /**
     * Same closing rule as addWatchCount, but with an absolute count supplied by the host.
     */
    public final void updateWatchCount(int count) {
        currentCount = count;
        saveWatchedAdCount(count);
        updateProgressDisplay();
        updateButtonText();
        updatePopupWord();
        if (currentCount >= targetCount) {
            Log.d("MainAdsDialog", "广告观看完成，关闭弹窗");
            dismiss();

            if (tipListener != null) tipListener.close();
        }
    }

    /**
     * 更新进度
     */
    private void updateProgressDisplay() {
        // A target of 0 or less leaves the previous display untouched. Otherwise the percentage is
        // truncated, e.g. 2/3 gives 66.
        if (progressBar == null || progressText == null || targetCount <= 0) return;
        int progress = (int) ((float) currentCount / targetCount * 100);
        progressBar.setProgress(progress);
        progressText.setText(currentCount + "/" + targetCount);
    }

    public MainAdsDialogEnhanced(@NonNull Context context, boolean cancelable) {
        super(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_ads_enhanced);
        Window window = getWindow();
        if (window != null) {
            // Full-screen transparent window, so the visible size comes from the card width set in
            // adjustCardWidth.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initView();
        initData();
        // Back presses and outside touches cannot dismiss the dialog, so it closes only through
        // the cancel button or on completion.
        setCancelable(false);
    }

    /**
     * sure() is called on each accepted watch-button tap; close() is called on cancel and when the
     * count reaches the target.
     */
    public interface TipListener {
        void close();

        void sure();
    }
}
