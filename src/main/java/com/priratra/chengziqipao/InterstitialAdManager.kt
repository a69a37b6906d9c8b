/*
 * Runs a repeating interstitial ad timer on a main-thread Handler, plus three one-off show paths.
 * start() records the activity, reads the interval from AdConfig, preloads an ad, and then either
 * waits up to 8 s for the user ad config or calls scheduleNextAd. Each posted tick runs
 * onIntervalElapsed. It checks the local flag, the TakuAdManager state and BuiltInAdManager, and
 * then either calls showInterstitialAd or posts the next tick. Global mode takes its interval from
 * the global config and skips page checks; page mode needs pageInterstitialAd == 1 and a page code
 * that AdPositionConfig allows. The isWaitingForNextAd flag marks a pending tick, and every
 * reschedule path clears it first.
 */
package com.priratra.chengziqipao

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.priratra.chengziqipao.utils.AdTriggerPoint

import unnamed.AdPositionConfig
import unnamed.AdUnitIdResolver
import unnamed.TakuAdManager

/**
 * 插屏广告管理器
 * 负责管理插屏广告的触发条件和展示频率
 */
class InterstitialAdManager private constructor() {
    
    /**
     * Holds the singleton and the two Handler callbacks. The callbacks take the manager as a
     * parameter and can still read its private state because they live inside the class's
     * companion.
     */
    companion object {
        private const val TAG = "InterstitialAdManager"
        /**
         * 60 * 1000 = 60000 ms. Only the fallback log message reads it; the delay that is actually
         * posted always comes from currentIntervalTime.
         */
        private const val DEFAULT_INTERVAL_TIME = 60 * 1000L  // 默认1分钟
        
        /**
         * Volatile so that a thread taking the unlocked fast path in getInstance sees an instance
         * that has been fully published.
         */
        @Volatile
        private var instance: InterstitialAdManager? = null
        
        @JvmStatic
        fun getInstance(): InterstitialAdManager {
            // Double-checked locking: the first read skips the lock once an instance exists. The
            // second read inside synchronized makes sure two racing threads create only one
            // manager.
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdManager().also { instance = it }
            }
        }
        
        /**
         * 配置等待超时回调
         */
        private fun onConfigWaitTimeout(manager: InterstitialAdManager) {
            // Fires 8 s after a start() that found no user ad config. If the config has arrived by
            // now, this callback schedules nothing and assumes a refresh call already rescheduled.
            val hasConfig = AdConfig.hasUserAdConfig()
            
            if (!hasConfig) {
                Log.d(TAG, "⏰ 等待超时（8秒），服务器配置仍未到达，使用默认间隔启动")
                manager.scheduleFallbackStart()
            } else {
                Log.d(TAG, "🎉 服务器配置已在超时前到达（由 refresh 触发，这里不再重复调度）")
            }
            // Clearing the field lets a later cancelConfigWaitTimeout find nothing to remove.
            manager.configWaitTimeoutRunnable = null
        }
        
        /**
         * 间隔到达回调
         */
        private fun onIntervalElapsed(manager: InterstitialAdManager) {
            // A tick that arrives after stop() returns here without rescheduling, so the timer
            // loop ends.
            if (!manager.isStarted) {
                Log.d(TAG, "❌ 定时器未启动，取消展示")
                return
            }
            
            Log.d(TAG, "⏰ === ${manager.currentIntervalTime / 1000}秒定时到达 ===")
            Log.d(TAG, "   当前间隔时间：${manager.currentIntervalTime}ms")
            Log.d(TAG, "   本地广告状态：isAdShowing=${manager.isAdShowing}")
            
            // 检查SDK全局广告状态
            val adManager = TakuAdManager.getInstance()
            // These SDK-wide flags cover ads shown by any caller of TakuAdManager, not only this
            // timer.
            val isAnyAdShowing = adManager.isInterstitialShowing()
            val currentAdType = adManager.getActiveAdType()
            Log.d(TAG, "   SDK 全局状态：isAnyAdShowing=$isAnyAdShowing, type=$currentAdType")
            
            // 检查内置插屏广告弹窗是否正在展示
            val isBuiltInDialogShowing = BuiltInAdManager.isDialogShowing()
            Log.d(TAG, "   内置广告弹窗状态：isBuiltInDialogShowing=$isBuiltInDialogShowing")
            
            // 检查当前页面是否允许展示定时插屏（仅普通定时插屏需要检查）
            val pageAllowed = if (!manager.isGlobalInterstitialEnabled) {
                manager.checkIfPageInterstitialAllowed().also {
                    Log.d(TAG, "   页面定时插屏 - 当前页面是否允许展示：$it (依据 pageInterstitialPages 配置)")
                }
            } else {
                null  // 全局插屏不检查页面权限
            }
            
            // 判断是否可以展示：
            // 1. 全局插屏：必须三个条件都不满足（不能有广告展示中）
            // 2. 普通插屏：页面允许 + 三个条件（都不满足，即可以展示）
            val canShow = if (manager.isGlobalInterstitialEnabled) {
                // 全局插屏：没有任何广告在展示即可
                !manager.isAdShowing && !isAnyAdShowing && !isBuiltInDialogShowing
            } else {
                // 普通插屏：页面允许 + 没有任何广告在展示
                pageAllowed == true && !manager.isAdShowing && !isAnyAdShowing && !isBuiltInDialogShowing
            }
            
            if (canShow) {
                if (manager.isGlobalInterstitialEnabled) {
                    Log.d(TAG, "✅✅✅ 全局定时插屏条件满足，准备展示 ===")
                } else {
                    Log.d(TAG, "✅✅✅ 普通定时插屏条件满足，准备展示 ===")
                }
                // isWaitingForNextAd is left true here. showInterstitialAd's failure paths or the
                // listener's onAdShow clear it.
                manager.showInterstitialAd(isGlobalInterstitial = manager.isGlobalInterstitialEnabled)
            } else {
                Log.d(TAG, "❌❌❌ 跳过广告展示 ===")
                if (manager.isGlobalInterstitialEnabled) {
                    // 全局插屏：详细说明每个条件
                    if (manager.isAdShowing) {
                        Log.d(TAG, "   原因：本地有广告正在展示 (isAdShowing=${manager.isAdShowing})")
                    }
                    if (isAnyAdShowing) {
                        Log.d(TAG, "   原因:SDK 全局有广告正在展示 (type=$currentAdType)")
                    }
                    if (isBuiltInDialogShowing) {
                        Log.d(TAG, "   原因：内置广告弹窗正在显示 (isBuiltInDialogShowing=$isBuiltInDialogShowing)")
                    }
                } else {
                    // 普通插屏：详细说明每个条件
                    if (pageAllowed != true) {
                        val activity = manager.currentActivity
                        Log.d(TAG, "   原因 1：当前页面不在 pageInterstitialPages 配置中 (activity=${activity?.javaClass?.simpleName ?: "null"}, pageCode=${manager.getPageCodeForCurrentActivity()})")
                    }
                    if (manager.isAdShowing) {
                        Log.d(TAG, "   原因 2：本地广告状态显示有广告展示中 (isAdShowing=${manager.isAdShowing})")
                    }
                    if (isAnyAdShowing) {
                        Log.d(TAG, "   原因 3:SDK 全局状态显示有广告展示中 (type=$currentAdType)")
                    }
                    if (isBuiltInDialogShowing) {
                        Log.d(TAG, "   原因 4：内置广告弹窗正在显示 (isBuiltInDialogShowing=$isBuiltInDialogShowing)")
                    }
                }
                // Must be cleared before scheduleNextAd, whose duplicate guard would otherwise
                // return and end the loop.
                manager.isWaitingForNextAd = false
                Log.d(TAG, "🔄 将在${manager.currentIntervalTime / 1000}秒后再次尝试")
                // Runs with the 5 s cooldown check, so a show less than 5 s ago skips posting
                // altogether.
                manager.scheduleNextAd()
            }
        }
    }
    
    /**
     * All ticks and the config timeout run on the main thread. The
     * removeCallbacksAndMessages(null) calls in stop, pause and page refresh drop every pending
     * post, including the config timeout runnable.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so cancelConfigWaitTimeout can remove exactly this runnable without touching a pending
     * tick.
     */
    private var configWaitTimeoutRunnable: Runnable? = null  // 配置等待超时任务
    
    private var isStarted = false
    private var currentActivity: Activity? = null
    /**
     * Overwritten only by setInterstitialInterval. If neither the global nor the page config
     * supplies a positive interval, this value stays in use.
     */
    private var currentIntervalTime: Long = 60000L  // 默认 60 秒，会在 start() 时从配置中重新计算
    
    /**
     * True from the moment scheduleNextAd posts a tick until a show, a failure or a reset clears
     * it. While it is true, scheduleNextAd refuses to post again.
     */
    private var isWaitingForNextAd = false  // 是否正在等待下次广告展示
    private var isAdShowing = false  // 是否正在展示广告
    /**
     * Set in onAdShow. A value of 0 means nothing has shown yet, and scheduleNextAd then skips the
     * 5 s cooldown.
     */
    private var lastAdShowTimestamp: Long = 0L  // 上次广告展示的时间戳（用于控制最小间隔）
    
    // 全局定时插屏相关变量
    private var isGlobalInterstitialEnabled = false
    /**
     * Forced to 0 whenever global mode is off, so a positive value implies global mode is enabled.
     */
    private var globalIntervalSeconds = 0
    /**
     * Set by pauseOnAppBackground and read by resumeOnAppForeground, so a resume without a prior
     * pause does nothing.
     */
    private var isAppInBackground = false
    private var globalTimerPaused = false
    
    /**
     * 取消配置等待超时定时器
     */
    private fun cancelConfigWaitTimeout() {
        // Removes only the stored timeout runnable, and only if one is stored. The field is nulled
        // either way.
        configWaitTimeoutRunnable?.let {
            handler.removeCallbacks(it)
            Log.d(TAG, "⏹️ 已取消配置等待超时")
        }
        configWaitTimeoutRunnable = null
    }
    
    /**
     * 检查并配置全局定时插屏
     */
    private fun checkAndConfigGlobalInterstitial() {
        // Example: a global interval of 30 gives 30 * 1000 = 30000 ms. If global mode is on but
        // the interval is 0 or less, the flag stays true while currentIntervalTime keeps its
        // previous value.
        isGlobalInterstitialEnabled = AdConfig.isGlobalInterstitialEnabled()
        val globalInterval = AdConfig.getGlobalInterstitialInterval()
        globalIntervalSeconds = if (isGlobalInterstitialEnabled) globalInterval else 0
        
        Log.d(TAG, "=== 全局定时插屏配置 ===")
        Log.d(TAG, "是否开启：$isGlobalInterstitialEnabled")
        Log.d(TAG, "间隔时间：${globalIntervalSeconds}秒")
        
        if (isGlobalInterstitialEnabled && globalIntervalSeconds > 0) {
            // 使用全局定时插屏配置
            val intervalMs = globalIntervalSeconds * 1000L
            
            // 设置新的间隔时间
            setInterstitialInterval(intervalMs)
            Log.d(TAG, "已设置全局定时插屏间隔为：${intervalMs}ms")
            
            // 如果定时器已启动且未在等待，立即重新调度广告展示
            if (isStarted && !isWaitingForNextAd) {
                Log.d(TAG, "全局定时插屏已启用，立即重新安排广告展示")
                // Only posts when no tick is pending. An already posted tick keeps its old delay,
                // and the new interval applies from the next post.
                scheduleNextAd()
            }
        } else {
            Log.d(TAG, "全局定时插屏未启用或使用默认间隔")
        }
    }
    
    /**
     * 检查并配置页面定时插屏
     */
    private fun checkAndConfigPageInterstitial() {
        // Global mode takes priority, so this reads isGlobalInterstitialEnabled as set by
        // checkAndConfigGlobalInterstitial. That method must run first.
        if (isGlobalInterstitialEnabled) {
            Log.d(TAG, "✅ 全局定时插屏已启用，跳过页面定时插屏配置")
            return
        }
        
        // The config is also handed to AdPositionConfig below, because
        // checkIfPageInterstitialAllowed later asks AdPositionConfig which page codes are allowed.
        val currentAdConfig = AdConfig.getCurrentUserAdConfig()
        if (currentAdConfig == null) {
            Log.d(TAG, "用户广告配置为空，不处理页面定时插屏")
            return
        }
        
        // 让 AdPositionConfig 也处理配置
        AdPositionConfig.getInstance().setUserAdConfig(currentAdConfig)
        
        // 读取页面定时插屏开关和间隔时间
        val pageInterstitialAd = currentAdConfig.getPageInterstitialAd()
        val interstitialInterval = currentAdConfig.getPageInterstitialInterval()
        
        Log.d(TAG, "=== 页面定时插屏配置 ===")
        Log.d(TAG, "pageInterstitialAd: $pageInterstitialAd")
        Log.d(TAG, "pageInterstitialInterval: ${interstitialInterval} 秒")
        
        // 开关为 1 且间隔有效时才启用页面定时插屏
        if (pageInterstitialAd == 1 && interstitialInterval > 0) {
            // Example: an interval of 45 with the switch at 1 gives 45000 ms.
            val intervalMs = interstitialInterval * 1000L
            setInterstitialInterval(intervalMs)
            Log.d(TAG, "✅ 已设置页面定时插屏间隔为：${intervalMs}ms (${interstitialInterval}秒)")
        } else {
            // A switch other than 1, or an interval of 0 or less, leaves currentIntervalTime
            // unchanged.
            Log.d(TAG, "⚠️ 页面定时插屏未启用或间隔无效，使用默认间隔")
        }
    }
    
    /**
     * 检查单独的定时插屏是否允许展示
     * 
     * 注意：使用 pageInterstitialPages 配置控制页面访问权限
     */
    private fun checkIfPageInterstitialAllowed(): Boolean {
        // Returns false when there is no activity, after stop() for example.
        val activity = currentActivity ?: return false
        val activityClassName = activity.javaClass.simpleName
        
        Log.d(TAG, "检查页面定时插屏 - 当前 Activity: $activityClassName")
        
        // 步骤 1：检查普通定时插屏开关（pageInterstitialAd）
        val currentAdConfig = AdConfig.getCurrentUserAdConfig()
        // A missing user config does not block the show; the check falls through to the page-code
        // step.
        if (currentAdConfig != null) {
            val pageInterstitialAd = currentAdConfig.getPageInterstitialAd()
            // Any value other than 1, including 0, blocks page-mode shows even if the page itself
            // would be allowed.
            if (pageInterstitialAd != 1) {
                Log.d(TAG, "❌ 普通定时插屏开关未启用 (pageInterstitialAd=$pageInterstitialAd)，禁止展示")
                return false
            }
            Log.d(TAG, "✅ 普通定时插屏开关已启用 (pageInterstitialAd=1)")
        } else {
            Log.w(TAG, "⚠️ 用户广告配置为空，无法检查普通定时插屏开关")
        }
        
        // 步骤 2：检查配置（支持 search、detail、read、home、welfare、profile、category）
        val pageCode = getPageCodeForCurrentActivity()
        Log.d(TAG, "检查页面定时插屏 - pageCode: $pageCode")
        if (pageCode == null) {
            Log.d(TAG, "未知 Activity 类型，不允许展示：$activityClassName")
            return false
        }
        
        // 使用 AdPositionConfig 检查配置
        val allowed = AdPositionConfig.getInstance().isPageAllowed(pageCode)
        // The final answer comes only from AdPositionConfig.isPageAllowed for the mapped page
        // code.
        Log.d(TAG, "页面 '$pageCode' 是否允许展示：$allowed")
        return allowed
    }
    
    /**
     * 根据当前 Activity 获取定时插屏触发点
     * 返回具体触发点（如 INTER_HOME_TIMING、INTER_DETAIL_TIMING 等）
     */
    private fun getTimingTriggerPointForCurrentActivity(activity: Activity): AdTriggerPoint {
        // Maps the activity's simple class name to a timing trigger point. This mapping differs
        // from getPageCodeForCurrentActivity: tab 0 gives the home trigger but the "category" page
        // code, and tabs 1 and 2 get their own drama and video triggers but fall to "category" as
        // page codes.
        val activityClassName = activity.javaClass.simpleName
        Log.d(TAG, "根据 Activity 获取定时插屏触发点：$activityClassName")
        
        return when (activityClassName) {
            "MainActivity" -> {
                // MainActivity 需要根据 bottom_tab 区分各底部 Tab
                try {
                    // Reads the "last_bottom_tab" int from the private "app_state" preferences. A
                    // missing key yields 0, which picks the home trigger.
                    val bottomTab = activity.getSharedPreferences("app_state", Context.MODE_PRIVATE)
                        .getInt("last_bottom_tab", 0)
                    
                    when (bottomTab) {
                        0 -> {
                            // tab 0：首页/书城
                            Log.d(TAG, "首页/书城 (Tab $bottomTab) - 使用 INTER_HOME_TIMING")
                            AdTriggerPoint.INTER_HOME_TIMING
                        }
                        4 -> {
                            // tab 4：书架
                            Log.d(TAG, "书架界面 (Tab $bottomTab) - 使用 INTER_HOME_TIMING")
                            AdTriggerPoint.INTER_HOME_TIMING
                        }
                        1 -> {
                            // tab 1：短剧
                            Log.d(TAG, "短剧界面 (Tab $bottomTab) - 使用 INTER_DRAMA_TIMING")
                            AdTriggerPoint.INTER_DRAMA_TIMING
                        }
                        2 -> {
                            // tab 2：视频
                            Log.d(TAG, "视频界面 (Tab $bottomTab) - 使用 INTER_VIDEO_TIMING")
                            AdTriggerPoint.INTER_VIDEO_TIMING
                        }
                        3 -> {
                            // tab 3：福利
                            Log.d(TAG, "福利界面 (Tab $bottomTab) - 使用 INTER_WELFARE_TIMING")
                            AdTriggerPoint.INTER_WELFARE_TIMING
                        }
                        5 -> {
                            // tab 5：设置
                            Log.d(TAG, "设置界面 (Tab $bottomTab) - 使用 INTER_PROFILE_TIMING")
                            AdTriggerPoint.INTER_PROFILE_TIMING
                        }
                        else -> {
                            // Any tab index outside 0 to 5 falls back to the category trigger.
                            Log.w(TAG, "未知的底部 Tab 索引：$bottomTab，使用默认 INTER_CATEGORY_TIMING")
                            AdTriggerPoint.INTER_CATEGORY_TIMING  // 默认使用 category 配置
                        }
                    }
                } catch (e: Exception) {
                    // Any exception while reading preferences also yields the category trigger, so
                    // this method always returns a trigger point.
                    Log.w(TAG, "获取 last_bottom_tab 异常，返回默认值", e)
                    AdTriggerPoint.INTER_CATEGORY_TIMING
                }
            }
            "TextDetailActivity" -> {
                // 详情页 - 使用 INTER_DETAIL_TIMING
                Log.d(TAG, "详情界面 - 使用 INTER_DETAIL_TIMING")
                AdTriggerPoint.INTER_DETAIL_TIMING
            }
            "ReadActivity" -> {
                // 阅读界面 - 使用 INTER_READ_TIMING
                Log.d(TAG, "阅读界面 - 使用 INTER_READ_TIMING")
                AdTriggerPoint.INTER_READ_TIMING
            }
            "SearchActivity" -> {
                // 搜索界面 - 使用 INTER_SEARCH_TIMING
                Log.d(TAG, "搜索界面 - 使用 INTER_SEARCH_TIMING")
                AdTriggerPoint.INTER_SEARCH_TIMING
            }
            else -> {
                Log.w(TAG, "未知 Activity 类型：$activityClassName，使用默认 INTER_CATEGORY_TIMING")
                AdTriggerPoint.INTER_CATEGORY_TIMING  // 默认返回 category 触发点
            }
        }
    }
    
    /**
     * 兜底启动计时器（服务器等待超时后调用）
     */
    private fun scheduleFallbackStart() {
        // Does nothing after stop() or while a tick is already pending, for example when a refresh
        // already scheduled one.
        if (!isStarted || isWaitingForNextAd) {
            return
        }
        
        Log.d(TAG, "🔄 兜底启动：使用默认间隔 ${DEFAULT_INTERVAL_TIME / 1000}秒 开始定时调度")
        
        // 开始首次广告调度
        isWaitingForNextAd = false
        // The delay used is currentIntervalTime, which may already hold a configured value rather
        // than the default.
        scheduleNextAd()
    }
    
    /**
     * 安排下次广告展示
     * @param bypassCooldown 是否绕过最小间隔检查（广告关闭后立即安排下一个时使用）
     */
    private fun scheduleNextAd(bypassCooldown: Boolean = false) {
        // Steps: return if stopped, return if a tick is pending, optionally enforce the 5 s
        // cooldown, then mark the tick as pending and post it.
        if (!isStarted) return
        
        // 防止重复调用
        if (isWaitingForNextAd) {
            Log.d(TAG, "⚠️ 已经在等待下次广告，跳过本次安排")
            return
        }
        
        // 检查最小间隔（广告关闭后立即安排时跳过检查）
        if (!bypassCooldown) {
            val now = System.currentTimeMillis()
            val timeSinceLastShow = now - lastAdShowTimestamp
            val minInterval = 5000L  // 最小间隔 5 秒
            
            // Example: last shown at 100000 ms and now at 103000 ms gives 3000 < 5000, so nothing
            // is posted and isWaitingForNextAd stays false.
            if (timeSinceLastShow < minInterval && lastAdShowTimestamp > 0) {
                Log.d(TAG, "⚠️ 距离上次广告展示仅 ${timeSinceLastShow}ms，小于最小间隔 ${minInterval}ms，跳过本次安排")
                return
            }
        } else {
            Log.d(TAG, "✅ 广告关闭后的立即安排，跳过冷却检查")
        }
        
        // Set before posting so that any call arriving before the tick fires is rejected by the
        // guard above.
        isWaitingForNextAd = true
        Log.d(TAG, "✅ 安排下次广告展示，${currentIntervalTime / 1000}秒后执行")
        Log.d(TAG, "   当前状态：isStarted=$isStarted, isAdShowing=$isAdShowing")
        Log.d(TAG, "   全局插屏：isGlobalInterstitialEnabled=$isGlobalInterstitialEnabled, globalIntervalSeconds=$globalIntervalSeconds")
        Log.d(TAG, "   距上次广告展示：${if (bypassCooldown) "N/A (immediate)" else "${System.currentTimeMillis() - lastAdShowTimestamp}"}ms")
        
        // The posted lambda captures this manager. Removing all Handler callbacks is what cancels
        // it.
        handler.postDelayed({
            onIntervalElapsed(this)
        }, currentIntervalTime)
    }
    
    /**
     * 展示插屏广告
     * @param isGlobalInterstitial 是否为全局插屏（全局插屏跳过页面配置检查）
     */
    private fun showInterstitialAd(isGlobalInterstitial: Boolean = false) {
        // With no current activity the method returns immediately and changes no flags.
        val activity = currentActivity ?: run {
            return
        }
        
        // 如果不是全局插屏，检查页面配置
        if (!isGlobalInterstitial) {
            // The page check is repeated at show time, so a page-mode show still requires the
            // activity current at that moment to be allowed.
            val isAllowed = checkIfPageInterstitialAllowed()
            if (!isAllowed) {
                Log.d(TAG, "当前页面不在 pageInterstitialPages 配置中，跳过展示")
                isWaitingForNextAd = false
                return
            }
            Log.d(TAG, "✅ 当前页面在配置中，允许展示插屏广告")
        } else {
            Log.d(TAG, "✅ 全局定时插屏，跳过页面配置检查")
        }
        
        // 检查是否启用插屏广告
        if (!AdConfig.isInterstitialAdsEnabled()) {
            Log.d(TAG, "插屏广告已禁用，跳过展示")
            // Clearing the flag lets a later scheduleNextAd call post again.
            isWaitingForNextAd = false
            return
        }
        
        try {
            // 获取广告单元 ID（默认使用 All 配置）
            val adUnitIds = AdUnitIdResolver.getAdUnitIds(activity)
            // Only the "All" entry of the resolved map is used; a missing or empty id ends the
            // attempt.
            val adUnitId = adUnitIds["All"]
            if (adUnitId.isNullOrEmpty()) {
                return
            }
            
            // 使用传统单广告加载方式展示插屏广告
            val adManager = TakuAdManager.getInstance()
            
            // 设置插屏广告监听器
            adManager.setInterstitialListener(object : TakuAdManager.InterstitialAdListener {
                // Marks the ad as showing and stamps the show time. scheduleNextAd's 5 s cooldown
                // measures from this stamp.
                override fun onAdShow(placementId: String) {
                    Log.d(TAG, "插屏广告开始展示：$placementId")
                    isAdShowing = true
                    isWaitingForNextAd = false  // 清除等待标记
                    lastAdShowTimestamp = System.currentTimeMillis()  // 记录展示时间戳
                    // 定时插屏广告展示时不隐藏横幅广告
                    Log.d(TAG, "定时插屏广告展示，保持横幅广告显示")
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d(TAG, "插屏广告被点击：$placementId")
                }
                
                // The cooldown is bypassed because the stamp comes from onAdShow. Example: shown
                // at t and closed at t + 3000 ms gives 3000 < 5000, which would otherwise skip the
                // next post.
                override fun onAdClosed(placementId: String) {
                    Log.d(TAG, "插屏广告已关闭：$placementId")
                    isAdShowing = false
                    isWaitingForNextAd = false
                    // 广告关闭后，绕过冷却检查立即安排下一次广告
                    scheduleNextAd(bypassCooldown = true)
                    // 定时插屏广告关闭不恢复横幅广告，因为本来就没有隐藏
                    Log.d(TAG, "定时插屏广告关闭，保持横幅广告显示")
                }
                
                // A load failure reschedules with the cooldown applied, so a failure within 5 s of
                // the last show posts nothing.
                override fun onAdLoadFailed(placementId: String, error: String) {
                    Log.e(TAG, "插屏广告加载失败：$placementId - $error")
                    isAdShowing = false
                    // 重新安排下一次
                    isWaitingForNextAd = false
                    scheduleNextAd()
                }
                
                override fun onAdLoaded() {
                    Log.d(TAG, "插屏广告加载成功")
                }
            })
            
            // 在主线程中显示广告
            Log.d(TAG, "使用传统单广告加载方式展示插屏广告")
            
            // 检查广告是否已加载
            val isReady = adManager.isInterstitialAdReady()
            Log.d(TAG, "检查传统插屏广告是否就绪：" + isReady)
            
            if (!isReady) {
                Log.e(TAG, "❌ 插屏广告未就绪，无法展示！需要先加载广告")
                // 预加载失败，重新安排下一次广告展示
                isWaitingForNextAd = false
                scheduleNextAd()
                return
            }
            
            // 获取 Activity 信息用于诊断
            Log.d(TAG, "当前 Activity: " + activity.localClassName)
            Log.d(TAG, "Activity 窗口标志：" + activity.window.attributes.flags)
            
            // 根据当前 Activity 获取对应的定时插屏触发点
            val triggerPoint = getTimingTriggerPointForCurrentActivity(activity)
            Log.d(TAG, "使用定时插屏触发点：" + triggerPoint)
            // The trigger point depends on the current activity and, for MainActivity, on the
            // saved bottom tab.
            val success = adManager.showInterstitialAd(activity, triggerPoint)
            
            if (success) {
                Log.d(TAG, "✅ 插屏广告显示调用成功")
                Log.d(TAG, "SDK 状态 - isAnyAdShowing: ${adManager.isInterstitialShowing()}")
                Log.d(TAG, "SDK 状态 - getCurrentAdType: ${adManager.getActiveAdType()}")
            } else {
                Log.w(TAG, "❌ 插屏广告显示调用失败")
                // A false result from the SDK is treated like not ready: clear the flag and post
                // the next tick with the cooldown.
                isWaitingForNextAd = false
                scheduleNextAd()
            }
            
        } catch (e: Exception) {
            // The exception is logged and swallowed, so callers of onIntervalElapsed never see it.
            Log.e(TAG, "展示插屏广告异常", e)
        }
    }
    
    /**
     * 获取当前 Activity 对应的页面标识
     * 用于判断当前页面属于哪个配置项（search/detail/read/home/welfare/profile/category）
     */
    fun getPageCodeForCurrentActivity(): String {
        // Returns the literal string "null" when there is no activity, so the result is never a
        // Kotlin null.
        val activity = currentActivity ?: return "null"
        val activityClassName = activity.javaClass.simpleName
        
        return when (activityClassName) {
            "SearchActivity" -> "search"
            "TextDetailActivity" -> "detail"
            "ReadActivity" -> "read"
            "MainActivity" -> {
                // 根据底部 tab 区分首页/福利/我的
                try {
                    // Example: a saved tab of 3 gives "welfare", and tabs 1, 2 or unknown values
                    // give "category".
                    val bottomTab = activity.getSharedPreferences("app_state", Context.MODE_PRIVATE)
                        .getInt("last_bottom_tab", 0)
                    when (bottomTab) {
                        0 -> "category"  // 书城
                        3 -> "welfare"   // 福利
                        4 -> "home"      // 书架
                        5 -> "profile"   // 我的
                        else -> "category"
                    }
                } catch (e: Exception) {
                    "category"
                }
            }
            else -> "category"  // 默认使用 category 配置
        }
    }
    
    /**
     * 定时器是否已启动
     */
    fun isRunning(): Boolean {
        // True from a successful start() until stop(). Pausing for the background does not change
        // it.
        return isStarted
    }
    
    /**
     * 应用进入后台时暂停定时器
     */
    fun pauseOnAppBackground() {
        // Only global mode is paused; a page-mode timer keeps running in the background. All
        // pending Handler posts are dropped, including the config timeout.
        if (!isGlobalInterstitialEnabled) return
        
        isAppInBackground = true
        globalTimerPaused = true
        handler.removeCallbacksAndMessages(null)
        isWaitingForNextAd = false
        Log.d(TAG, "=== 应用进入后台，暂停全局定时插屏 ===")
    }
    
    /**
     * 刷新全局定时插屏配置
     */
    fun refreshGlobalInterstitialConfig() {
        // Ignored before start(). Otherwise it cancels the config wait and re-reads the global
        // config, which may itself post a tick.
        Log.d(TAG, "=== 收到全局插屏配置刷新请求 ===")
        
        // 检查定时器是否已启动
        if (!isStarted) {
            Log.d(TAG, "定时器未启动，暂不处理配置刷新")
            return
        }
        
        // ✅ 取消等待超时（如果有的话）
        cancelConfigWaitTimeout()
        
        // 重新读取配置
        checkAndConfigGlobalInterstitial()
        
        // 注意：checkAndConfigGlobalInterstitial() 内部已经处理了间隔设置和定时器重启
        // 不需要重复调用 scheduleNextAd()
    }
    
    /**
     * 刷新页面定时插屏配置
     */
    fun refreshPageInterstitialConfig() {
        // Re-reads the global config first. If global mode is now on, that call has already
        // handled rescheduling, and this method returns.
        Log.d(TAG, "=== 收到页面插屏配置刷新请求 ===")
        
        // 检查定时器是否已启动
        if (!isStarted) {
            Log.d(TAG, "定时器未启动，暂不处理配置刷新")
            return
        }
        
        // ✅ 取消等待超时（如果有的话）
        cancelConfigWaitTimeout()
        
        // 重新读取全局插屏配置（优先级更高）
        checkAndConfigGlobalInterstitial()
        
        // 如果全局插屏已启用，直接返回
        if (isGlobalInterstitialEnabled) {
            Log.d(TAG, "全局插屏已启用，跳过页面插屏配置刷新")
            return
        }
        
        // 重新读取页面插屏配置
        checkAndConfigPageInterstitial()
        
        // 重新调度定时器（使用新的间隔时间）
        handler.removeCallbacksAndMessages(null)
        // Together with the removal above, this drops any pending tick so that scheduleNextAd
        // posts a fresh one with the new interval.
        isWaitingForNextAd = false
        
        Log.d(TAG, "🔄 配置已刷新，使用新间隔调度 (${currentIntervalTime / 1000}秒)")
        
        // 立即重新安排广告调度（使用配置刷新后的新间隔时间）
        scheduleNextAd()
    }
    
    /**
     * 应用回到前台时恢复定时器
     */
    fun resumeOnAppForeground() {
        // Resumes only when global mode is on and a background pause was recorded. scheduleNextAd
        // then applies its usual guards, including the cooldown.
        if (isGlobalInterstitialEnabled && isAppInBackground) {
            Log.d(TAG, "=== 应用回到前台，恢复全局定时插屏 ===")
            isAppInBackground = false
            globalTimerPaused = false
            scheduleNextAd()
        }
    }

    fun setInterstitialInterval(intervalMs: Long) {
        // Only stores the value; it takes effect the next time scheduleNextAd posts a tick.
        currentIntervalTime = intervalMs
        Log.d(TAG, "设置插屏广告间隔时间为：${intervalMs}ms (${intervalMs / 1000}秒)")
    }
    
    /**
     * 展示进出阅读界面的插屏广告
     * @param activity 当前 Activity
     * @param isEnterRead true=进入阅读界面，false=退出阅读界面
     */
    fun showInterstitialOnClickNovel(activity: Activity, isEnterRead: Boolean) {
        // 检查插屏位置配置是否允许进出阅读界面展示插屏广告
        if (!AdPositionConfig.getInstance().isClickNovelAllowed()) {
            // One-off show when entering or leaving the reading screen, independent of the timer.
            // It installs its own logging-only listener on TakuAdManager and does not touch any of
            // the timer's flags.
            Log.d(TAG, "插屏位置配置禁止进出阅读界面展示插屏广告 (clickNovel)")
            return
        }
        
        // 检查广告是否启用
        if (!AdConfig.isAdsEnabled() || !AdConfig.isInterstitialAdsEnabled()) {
            // Requires both the general ad switch and the interstitial switch. The timer path
            // checks only the interstitial switch.
            Log.d(TAG, "广告开关已关闭，跳过阅读界面插屏广告展示")
            return
        }
        
        Log.d(TAG, "=== ${if (isEnterRead) "进入" else "退出"}阅读界面展示插屏广告 ===")
        
        try {
            // 获取广告单元 ID（默认使用 All 配置）
            val adUnitIds = AdUnitIdResolver.getAdUnitIds(activity)
            val adUnitId = adUnitIds["All"]
            if (adUnitId.isNullOrEmpty()) {
                Log.w(TAG, "未配置插屏广告 ID，跳过展示")
                return
            }
            
            // 使用传统单广告加载方式展示插屏广告
            val adManager = TakuAdManager.getInstance()
            
            // 设置插屏广告监听器
            adManager.setInterstitialListener(object : TakuAdManager.InterstitialAdListener {
                override fun onAdShow(placementId: String) {
                    Log.d(TAG, "阅读界面插屏广告开始展示：$placementId")
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d(TAG, "阅读界面插屏广告被点击：$placementId")
                }
                
                override fun onAdClosed(placementId: String) {
                    Log.d(TAG, "阅读界面插屏广告已关闭：$placementId")
                }
                
                override fun onAdLoadFailed(placementId: String, error: String) {
                    Log.e(TAG, "阅读界面插屏广告加载失败：$placementId - $error")
                }
                
                override fun onAdLoaded() {
                    Log.d(TAG, "阅读界面插屏广告加载成功")
                }
            })
            
            // 根据进出阅读界面使用对应的触发点
            val triggerPoint = if (isEnterRead) AdTriggerPoint.INTER_IN_READ else AdTriggerPoint.INTER_OUT_READ
            // isEnterRead picks INTER_IN_READ, and false picks INTER_OUT_READ.
            val success = adManager.showInterstitialAd(activity, triggerPoint)
            
            if (success) {
                Log.d(TAG, "阅读界面插屏广告显示成功")
            } else {
                Log.w(TAG, "阅读界面插屏广告显示失败")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "阅读界面展示插屏广告异常", e)
        }
    }
    
    /**
     * 外置模式进入主页时展示插屏广告
     * 
     * @param activity 当前 Activity
     */
    fun showInterstitialOnOutAdsBack(activity: Activity) {
        // 检查广告位配置是否允许外置模式插屏广告展示
        if (!AdPositionConfig.getInstance().isOutAdsBackAllowed()) {
            // One-off show for the out-ads-back case, built like the reading-screen path but gated
            // by isOutAdsBackAllowed.
            Log.d(TAG, "插屏位置配置禁止外置模式进入主页展示插屏广告 (outAdsBack)")
            return
        }
        
        // 检查广告是否启用
        if (!AdConfig.isAdsEnabled() || !AdConfig.isInterstitialAdsEnabled()) {
            Log.d(TAG, "广告开关已关闭，跳过外置模式插屏广告展示")
            return
        }
        
        Log.d(TAG, "=== 外置模式进入主页展示插屏广告 ===")
        
        try {
            // 获取广告单元 ID（默认使用 All 配置）
            val adUnitIds = AdUnitIdResolver.getAdUnitIds(activity)
            val adUnitId = adUnitIds["All"]
            if (adUnitId.isNullOrEmpty()) {
                Log.w(TAG, "未配置插屏广告 ID，跳过展示")
                return
            }
            
            // 使用传统单广告加载方式展示插屏广告
            val adManager = TakuAdManager.getInstance()
            
            // 设置插屏广告监听器
            adManager.setInterstitialListener(object : TakuAdManager.InterstitialAdListener {
                override fun onAdShow(placementId: String) {
                    Log.d(TAG, "外置模式插屏广告开始展示：$placementId")
                }
                
                override fun onAdClicked(placementId: String) {
                    Log.d(TAG, "外置模式插屏广告被点击：$placementId")
                }
                
                override fun onAdClosed(placementId: String) {
                    Log.d(TAG, "外置模式插屏广告已关闭：$placementId")
                }
                
                override fun onAdLoadFailed(placementId: String, error: String) {
                    Log.e(TAG, "外置模式插屏广告加载失败：$placementId - $error")
                }
                
                override fun onAdLoaded() {
                    Log.d(TAG, "外置模式插屏广告加载成功")
                }
            })
            
            // Always uses the fixed INTER_OUT_IN_MAIN trigger point; the outcome is only logged.
            val success = adManager.showInterstitialAd(activity, AdTriggerPoint.INTER_OUT_IN_MAIN)
            
            if (success) {
                Log.d(TAG, "外置模式插屏广告显示成功")
            } else {
                Log.w(TAG, "外置模式插屏广告显示失败")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "外置模式展示插屏广告异常", e)
        }
    }
    
    /**
     * 启动插屏广告定时器
     * 首次启动时同步一次最新配置，确保间隔时间正确
     */
    fun start(activity: Activity) {
        // A second start() is ignored even if the activity is different; use updateActivity to
        // switch activities.
        if (isStarted) {
            Log.d(TAG, "⚠️ 定时器已在运行，重复调用 start()")
            return
        }
        
        // 检查是否启用插屏广告
        if (!AdConfig.isInterstitialAdsEnabled()) {
            Log.d(TAG, "❌ 插屏广告已禁用，不启动定时器")
            return
        }
        
        // isStarted is set before the config reads, so checkAndConfigGlobalInterstitial may
        // already post the first tick here.
        currentActivity = activity
        isStarted = true
        isWaitingForNextAd = false
        
        // 从配置中更新间隔时间
        checkAndConfigGlobalInterstitial()
        // Runs after the global read because it depends on isGlobalInterstitialEnabled being
        // current.
        checkAndConfigPageInterstitial()
        
        Log.d(TAG, "✅✅✅ 插屏广告定时器初始化完成 ===")
        Log.d(TAG, "   isStarted=$isStarted")
        Log.d(TAG, "   currentIntervalTime=${currentIntervalTime}ms (${currentIntervalTime / 1000}秒)")
        Log.d(TAG, "   isGlobalInterstitialEnabled=$isGlobalInterstitialEnabled")
        Log.d(TAG, "   globalIntervalSeconds=$globalIntervalSeconds")
        
        // 预加载插屏广告
        try {
            // The ad is preloaded under the "All" placement. Failures are logged and do not stop
            // the timer from starting.
            val adUnitIds = AdUnitIdResolver.getAdUnitIds(activity)
            val adUnitId = adUnitIds["All"]
            
            if (!adUnitId.isNullOrEmpty()) {
                val adManager = TakuAdManager.getInstance()
                Log.d(TAG, "开始预加载插屏广告，placementId: $adUnitId")
                adManager.loadInterstitialAd(activity, adUnitId, TakuAdManager.AdTriggerEvent.PAGE_ENTER)
            } else {
                Log.w(TAG, "未找到插屏广告 ID，无法加载")
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载插屏广告失败", e)
        }
        
        // 检查是否有用户广告配置
        if (!AdConfig.hasUserAdConfig()) {
            Log.d(TAG, "⏳ 服务器用户广告配置尚未到达，暂不启动定时调度")
            Log.d(TAG, "   将等待最多 8 秒，超时则用默认间隔启动")
            // 等待服务器配置到达，最多等待 8 秒
            configWaitTimeoutRunnable = Runnable { onConfigWaitTimeout(this) }
            // If a refresh call arrives first, it cancels this timeout. Otherwise
            // onConfigWaitTimeout decides whether to start with the current interval.
            handler.postDelayed(configWaitTimeoutRunnable!!, 8000L)
        } else {
            // 开始首次广告调度
            scheduleNextAd()
        }
    }
    
    /**
     * 停止插屏广告定时器
     */
    fun stop() {
        // Drops every pending post, including the config timeout, and resets state. The activity
        // is released, and currentIntervalTime keeps its last value.
        handler.removeCallbacksAndMessages(null)
        isStarted = false
        isAdShowing = false
        isWaitingForNextAd = false
        currentActivity = null
        Log.d(TAG, "停止插屏广告定时器")
    }
    
    /**
     * 更新当前 Activity
     */
    fun updateActivity(activity: Activity) {
        // Replaces the activity used by page checks and shows. It neither starts nor reschedules
        // the timer.
        currentActivity = activity
    }
    
    /**
     * 根据服务器配置更新插屏广告间隔时间
     * @param globalInterstitialIntervalSeconds 全局定时插屏间隔（秒）
     * @param pageInterstitialIntervalSeconds 页面定时插屏间隔（秒）
     * @param isGlobalInterstitial 是否为全局定时插屏
     */
    fun updateIntervalFromServer(
        globalInterstitialIntervalSeconds: Int,
        pageInterstitialIntervalSeconds: Int,
        isGlobalInterstitial: Boolean = true
    ) {
        // Example: (30, 45, false) gives 45 * 1000 = 45000 ms. Only the interval is stored, and a
        // pending tick keeps its old delay.
        val intervalMs = if (isGlobalInterstitial) {
            globalInterstitialIntervalSeconds * 1000L
        } else {
            pageInterstitialIntervalSeconds * 1000L
        }
        
        Log.d(TAG, "根据服务器配置更新间隔时间 - 全局间隔: ${globalInterstitialIntervalSeconds}秒, 页面间隔: ${pageInterstitialIntervalSeconds}秒, 使用配置: ${if (isGlobalInterstitial) "全局" else "页面"}")
        setInterstitialInterval(intervalMs)
    }
}
