/*
 * Runs a rewarded-video task inside a host Activity: the user must watch a server-configured
 * number of rewarded ads before the caller's listener hears onComplete. startRewardAdSequence
 * resets the count, reads the target from AdConfig, reports a page-entry behavior and then shows a
 * MainAdsDialogEnhanced on the UI thread. The dialog's sure() starts one ad through TakuAdManager,
 * and its close() either finishes the task or sends the user home and ends the process. Ad
 * callbacks raise currentAdCount only after onAdPlayEnd has set adShowConfirmed, and they refresh
 * the dialog's count. After each ad closes, they start a button cooldown on the main-thread
 * Handler and check whether the target is reached, while a static flag in the companion records
 * whether any such dialog is on screen.
 */
package com.priratra.chengziqipao

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.priratra.chengziqipao.dialog.MainAdsDialogEnhanced
import com.priratra.chengziqipao.utils.AdTriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorTargetType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import unnamed.AdUnitIdResolver
import unnamed.TakuAdManager

/**
 * 内置广告管理器
 * 管理内置模式下用户观看激励视频广告的流程
 * 
 * 主要功能：
 * - 管理激励视频广告的播放和结果处理
 * - 显示和管理广告提示对话框，支持进度更新
 * - 实现广告观看任务的流程控制
 * - 管理广告完成状态和用户交互
 * - 处理按钮冷却机制，防止用户误操作
 * - 提供广告完成监听器，通知调用方广告查看结果
 * - 提供详细的日志记录和错误处理
 * 
 * 使用方式：
 * - 通过构造函数传入Activity实例
 * - 调用startRewardAdSequence()开始广告序列
 * - 监听广告完成回调，获取查看结果
 * 
 * 技术特点：
 * - 基于TakuAdManager展示广告
 * - 支持服务器配置的广告参数
 * 
 * @param activity 宿主Activity实例，用于广告显示和对话框管理
 */
class BuiltInAdManager(private val activity: Activity) {
    
    // 当前广告查看计数
    private var currentAdCount: Int = 0
    
    // 目标广告查看数量
    private var targetAdCount: Int = 0
    
    // 广告观看完成监听器
    private var adCompleteListener: AdCompleteListener? = null
    
    // 主线程Handler，用于UI操作
    private val handler = Handler(Looper.getMainLooper())
    
    // 按钮冷却标志
    private var isButtonCooldown = false
    
    // 按钮冷却定时任务
    private var cooldownRunnable: Runnable? = null
    
    /**
     * 广告查看完成监听器接口
     * 
     * 定义广告观看完成的回调接口，通知外部调用方广告查看状态
     */
    interface AdCompleteListener {
        /**
         * 广告观看完成时的回调
         */
        fun onComplete()
        
        /**
         * 广告播放失败时的回调
         * @param reason 失败原因描述
         */
        fun onAdFailed(reason: String)
    }
    
    /**
     * 关闭并清理对话框引用
     *
     * 关闭内置广告弹窗并清理引用，释放资源
     */
    private fun dismissAdsDialog() {
        // Clearing the reference after dismissing matters, because onAdFinishedCheck reads a null
        // adsDialog as "dialog already gone" and then skips its own onComplete.
        adsDialog?.dismiss()
        adsDialog = null
    }
    
    /**
     * 恢复按钮可用状态
     *
     * 冷却时间结束后调用，恢复按钮的点击功能，并清理定时任务引用
     */
    private fun endButtonCooldown() {
        // Only CooldownTask calls this, once its countdown has reached zero; after it runs, sure()
        // accepts clicks again.
        isButtonCooldown = false
        cooldownRunnable = null
        Log.d("BuiltInAdManager", "按钮冷却结束")
    }
    
    /**
     * 上报进入前置广告页面行为
     */
    private fun reportEnterPreAdPage() {
        try {
            // Any exception from the tracker is caught and logged here, so a failed report never
            // stops startRewardAdSequence from going on to show the dialog.
            UserBehaviorTracker.getInstance().trackBehavior(
                TriggerPoint.USER_INFO_PREAD_PAGE2,
                BehaviorModule.OTHER,
                BehaviorType.USER_INTO,
                "内置广告页面",
                BehaviorTargetType.PAGE,
                "内置模式",
                "进入前置广告页面",
                null,
                null,
                null,
                null
            )
            Log.d("BuiltInAdManager", "已上报进入前置广告页面行为（shared 路径）")
        } catch (e: Exception) {
            Log.e("BuiltInAdManager", "上报进入前置广告页面异常", e)
        }
    }

    /**
     * Posts showAdsDialog to the UI thread only while the Activity is alive; showAdsDialog checks
     * the state again because the Activity may finish between posting and running.
     */
    private fun showEnhancedAdsDialog() {
        // 检查Activity状态
        if (!activity.isFinishing && !activity.isDestroyed) {
            // 直接在主线程显示对话框
            activity.runOnUiThread {
                showAdsDialog()
            }
        }
    }
    
    /**
     * 开始广告观看序列
     *
     * 启动完整的广告观看流程，用户可以逐个观看广告完成任务
     * 这是外部调用的主要入口方法
     *
     * 观看流程：
     * 1. 显示提示对话框，用户确认观看
     * 2. 播放激励视频广告，更新进度
     * 3. 完成所有广告后自动关闭对话框
     * 4. 通知外部调用方任务完成
     *
     * 内置模式特点：
     * - 只包含激励视频广告，配置简洁
     * - 自动适配服务器返回的广告数量配置
     *
     * @param listener 用于接收广告查看完成通知的监听器
     * @param adCount 传入的广告数量（可选），仅用于日志，目标数量始终取服务器配置
     */
    fun startRewardAdSequence(listener: AdCompleteListener, adCount: Int? = null) {
        // 设置完成监听器
        this.adCompleteListener = listener
        
        // 重置计数
        currentAdCount = 0
        
        // 设置目标数量
        Log.d("BuiltInAdManager", "=== 广告数量配置检查开始 ===")
        Log.d("BuiltInAdManager", "传入的广告数量: $adCount")

        // 获取服务器配置的广告数量
        val serverAdCount = AdConfig.getServerNumberOfAds()
        Log.d("BuiltInAdManager", "从AdConfig获取的服务器广告数量: $serverAdCount")
        Log.d("BuiltInAdManager", "服务器配置是否存在: ${AdConfig.hasServerConfig()}")

        // A missing server config only produces a warning; whatever getServerNumberOfAds returned
        // is still used as the target below.
        if (!AdConfig.hasServerConfig()) {
            Log.w("BuiltInAdManager", "警告：服务器配置不存在，可能需要重新加载")
        }

        // 直接使用服务器配置的广告数量
        targetAdCount = serverAdCount

        Log.d("BuiltInAdManager", "=== 广告数量配置检查结束 ===")
        Log.d("BuiltInAdManager", "开始内置模式广告序列")
        // The adCount argument never affects the flow; it is only turned into text for this log,
        // printed as 未指定 when it is null.
        val displayAdCount = adCount?.toString() ?: "未指定"
        Log.d("BuiltInAdManager", "目标广告数量: $targetAdCount (传入: ${displayAdCount}, 服务器: $serverAdCount, 默认: 3)")
        
        // 如果已经达到目标数量，不再展示弹窗
        if (currentAdCount >= targetAdCount) {
            // Since currentAdCount was just reset to 0, this branch runs only when the server
            // target is 0 or negative: the listener hears onComplete at once, and no report or
            // dialog follows.
            listener.onComplete()
            return
        }
        
        // 上报：进入前置广告页面（shared）
        reportEnterPreAdPage()
        // 显示增强对话框
        showEnhancedAdsDialog()
    }

    /**
     * 广告观看状态对话框引用
     * 
     * 保持对内置广告弹窗的引用，用于管理对话框生命周期
     */
    private var adsDialog: MainAdsDialogEnhanced? = null

    /**
     * 显示广告进度对话框
     *
     * 在主线程中创建并显示广告进度对话框
     * 这是内部方法，由showEnhancedAdsDialog调用
     */
    private fun showAdsDialog() {
        // Checked again because this runs later, on the UI thread, than the check in
        // showEnhancedAdsDialog.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        // 标记弹窗开始显示
        isDialogShowing = true
        Log.d("BuiltInAdManager", "内置广告弹窗开始显示，isDialogShowing = true")
        
        // 创建并显示新的广告状态管理弹窗
        val dialog = MainAdsDialogEnhanced(activity, false)
        
        // 设置关闭监听器，当弹窗关闭时清除标志
        dialog.setOnDismissListener {
            // isDialogShowing lives in the companion, so it is one flag shared by every instance,
            // and any instance's dialog dismissing sets it to false.
            isDialogShowing = false
            Log.d("BuiltInAdManager", "内置广告弹窗已关闭，isDialogShowing = false")
        }
        
        // 设置广告总数和当前进度
        dialog.setTargetCount(targetAdCount)
        // The dialog starts from the current count, which is 0 right after startRewardAdSequence;
        // for example, it shows 0 of 3 when the server target is 3.
        dialog.setCurrentCount(currentAdCount)
        
        // 设置用户交互监听器
        dialog.setTipListener(object : MainAdsDialogEnhanced.TipListener {
            // sure() drops clicks during the cooldown started by onAdClosed and after the target
            // is reached; otherwise each click starts exactly one ad attempt.
            override fun sure() {
                Log.d("BuiltInAdManager", "用户点击看广告按钮")
                
                // 检查按钮是否在冷却中
                if (isButtonCooldown) {
                    Log.d("BuiltInAdManager", "按钮正在冷却中，忽略点击")
                    return
                }
                
                // 检查广告任务是否已经完成
                if (currentAdCount >= targetAdCount) {
                    Log.d("BuiltInAdManager", "广告任务已完成，忽略点击")
                    return
                }
                
                // 显示下一个广告
                showNextRewardAd()
            }
            
            override fun close() {
                Log.d("BuiltInAdManager", "收到关闭弹窗请求")
                Log.d("BuiltInAdManager", "当前广告计数: $currentAdCount, 目标计数: $targetAdCount")
                
                // 检查广告任务是否已经完成
                if (currentAdCount >= targetAdCount) {
                    // 广告任务已完成，正常关闭弹窗并通知完成
                    Log.d("BuiltInAdManager", "广告任务已完成，正常关闭弹窗并通知完成")
                    // Completion path: on the UI thread it dismisses and clears the dialog
                    // reference, then calls onComplete, so a later onAdFinishedCheck finds no
                    // dialog and does not notify again.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            dismissAdsDialog()
                            adCompleteListener?.onComplete()
                        }
                    }
                } else {
                    // 广告任务未完成，用户选择退出app
                    Log.d("BuiltInAdManager", "广告任务未完成，用户选择退出应用")
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            // 退出app
                            val intent = Intent(Intent.ACTION_MAIN)
                            // When the task is unfinished, a home-screen intent puts the launcher
                            // in front, then the Activity finishes and the process is killed and
                            // exited.
                            intent.addCategory(Intent.CATEGORY_HOME)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivity(intent)

                            // 强制结束当前activity
                            activity.finish()
                            android.os.Process.killProcess(android.os.Process.myPid())
                            System.exit(0)
                        }
                    }
                    // This failure notice sits outside the posted block, so it is issued on the
                    // thread that called close().
                    adCompleteListener?.onAdFailed("用户退出应用")
                }
            }
        })
        
        // 显示弹窗
        dialog.show()
        
        // 保存弹窗引用
        adsDialog = dialog
    }
    
    /**
     * Because the companion is named DialogState, the flag can be read as
     * BuiltInAdManager.isDialogShowing() without an instance; the backing field is private, so
     * only code in this class can set it.
     */
    companion object DialogState {
        /**
         * 内置广告弹窗显示状态标志
         * 
         * 静态变量，用于标记是否有内置广告弹窗正在显示
         */
        @Volatile
        private var isDialogShowing: Boolean = false
        
        /**
         * 检查是否有内置广告弹窗正在显示
         * 
         * @return true表示有弹窗正在显示，false表示没有
         */
        fun isDialogShowing(): Boolean {
            // The field is @Volatile, so a write made on the UI thread is seen at once by a reader
            // on another thread.
            return isDialogShowing
        }
    }
    
    /**
     * 广告展示确认标识
     * 
     * 标记当前激励视频是否已确认开始播放，未确认前收到的奖励回调不计数
     */
    private var adShowConfirmed = false

    /**
     * 显示激励视频广告
     *
     * 展示单个激励视频广告，并注册回调来跟踪广告展示情况
     * 这是内置模式唯一的广告类型
     *
     * 功能流程：
     * 1. 获取激励视频广告位ID
     * 2. 为TakuAdManager注册广告回调监听器
     * 3. 调用TakuAdManager广告展示接口
     * 4. 获得奖励时增加广告计数器
     * 5. 更新UI进度显示
     * 6. 广告关闭后检测广告完成状态
     * 7. 任务完成时关闭对话框并通知完成
     */
    private fun showNextRewardAd() {
        Log.d("BuiltInAdManager", "=== 开始显示激励视频广告 ===")

        // 检查Activity状态
        if (activity.isFinishing || activity.isDestroyed) {
            // With the Activity gone, no ad is tried and the listener gets onAdFailed instead.
            Log.w("BuiltInAdManager", "Activity已销毁，取消显示广告")
            adCompleteListener?.onAdFailed("Activity已销毁")
            return
        }

        Log.d("BuiltInAdManager", "Activity状态正常，继续执行广告显示流程")

        try {
            // 获取激励视频广告位ID
            Log.d("BuiltInAdManager", "开始获取激励视频广告位ID")
            val placementMap = AdUnitIdResolver.getPlacementMap(activity)
            Log.d("BuiltInAdManager", "获取到的广告位映射: $placementMap")

            // Only the entry keyed "All" in the placement map is read; a missing or empty value
            // ends the attempt with onAdFailed before any listener is set.
            val adUnitId = placementMap["All"]
            Log.d("BuiltInAdManager", "提取的广告位ID: $adUnitId")

            if (adUnitId.isNullOrEmpty()) {
                Log.e("BuiltInAdManager", "未配置激励视频广告位ID")
                adCompleteListener?.onAdFailed("广告配置错误")
                return
            }

            Log.d("BuiltInAdManager", "广告位ID获取成功: $adUnitId")
            Log.d("BuiltInAdManager", "准备显示第${currentAdCount + 1}个激励视频广告")

            // 为TakuAdManager注册广告回调监听器
            val manager = TakuAdManager.getInstance()
            // 防止误计数：标记当前为未确认展示
            adShowConfirmed = false
            // Each attempt replaces the manager's rewarded listener, and adShowConfirmed is
            // cleared just before, so callbacks for this ad start out unconfirmed; the flag is a
            // single field that every attempt shares.
            manager.setRewardedListener(object : TakuAdManager.RewardedAdListener {
                override fun onAdLoaded() {
                    Log.d("BuiltInAdManager", "激励视频广告加载成功")
                }

                override fun onAdLoadFailed(adType: String, errorMsg: String) {
                    Log.e("BuiltInAdManager", "激励视频广告加载失败: $adType - $errorMsg")
                    // Load and play failures go straight to onAdFailed and change no count, so the
                    // dialog stays open and the user may press the button again.
                    adCompleteListener?.onAdFailed("加载失败: $errorMsg")
                }

                override fun onAdClicked2(adType: String) {
                    Log.d("BuiltInAdManager", "激励视频广告播放结束: $adType")
                }

                override fun onAdShow2(adType: String) {
                    Log.d("BuiltInAdManager", "=== 激励视频广告获得奖励 ===")
                    Log.d("BuiltInAdManager", "广告 ID: $adType")
                    // This is the only place where the count grows, and it needs onAdPlayEnd to
                    // have run first for this attempt; for example, with 1 of 3 done, a confirmed
                    // call makes it 2 of 3 and refreshes the dialog.
                    Log.d("BuiltInAdManager", "奖励前计数：$currentAdCount/$targetAdCount")

                    // 防止误计数：仅在广告内容真正展示后才计数
                    if (!adShowConfirmed) {
                        Log.w("BuiltInAdManager", "⚠️ 广告未确认展示就收到奖励回调，忽略")
                        return
                    }

                    // 增加广告计数
                    currentAdCount++
                    Log.d("BuiltInAdManager", "奖励后计数：$currentAdCount/$targetAdCount")

                    // 在主线程中更新UI进度
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        // The count changes on the callback's thread, while the dialog is only
                        // touched on the UI thread.
                        activity.runOnUiThread {
                            updateDialogProgress()
                        }
                    }
                }

                override fun onRewarded(adType: String, adId: String, errorMsg: String) {
                    Log.e("BuiltInAdManager", "激励视频广告播放失败: $adType - $adId - $errorMsg")
                    adCompleteListener?.onAdFailed("播放失败: $errorMsg")
                }

                // Each close starts the cooldown first, so a quick click in the dialog is ignored
                // even before the completion check runs. The optional interstitial then gets a
                // last argument of 1 once the target is reached: a count of 3 of 3 gives 1, and 2
                // of 3 gives 0.
                override fun onAdClosed(adType2: String) {
                    Log.d("BuiltInAdManager", "激励视频广告已关闭：$adType2")

                    // 广告观看完成后，启动按钮冷却
                    startButtonCooldown()

                    // 检查是否需要展示组合插屏
                    if (AdConfig.isCombineInterstitialEnabled()) {
                        Log.d("BuiltInAdManager", "组合插屏已开启，展示插屏广告")
                        // 展示插屏广告
                        TakuAdManager.getInstance().showInterstitialWithOptions(
                            activity, AdTriggerPoint.INTER_MAIN, true, currentAdCount,
                            if (currentAdCount >= targetAdCount) 1 else 0
                        )
                    } else {
                        Log.d("BuiltInAdManager", "组合插屏已关闭，不展示插屏广告")
                    }
                    // 在主线程中检查广告完成状态
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.runOnUiThread {
                            // onAdFinishedCheck is private to this listener object, so only this
                            // close callback runs it.
                            onAdFinishedCheck()
                        }
                    }
                }

                override fun onAdPlayEnd(adType: String) {
                    // Setting the flag here is what lets onAdShow2 count for this ad.
                    Log.d("BuiltInAdManager", "激励视频广告开始播放：$adType")
                    // 标记广告已确认展示，允许奖励回调计数
                    adShowConfirmed = true
                }

                /**
                 * 检查广告完成状态
                 *
                 * 检查当前广告观看进度，如果达到目标数量则通知完成
                 */
                private fun onAdFinishedCheck() {
                    if (activity.isFinishing || activity.isDestroyed) {
                        return
                    }

                    // 更新进度显示
                    updateDialogProgress()
                    // A dialog that reached its target has closed itself, and its close() has told
                    // the listener; with no dialog held the listener must not hear onComplete again.
                    if (adsDialog == null) {
                        return
                    }

                    Log.d("BuiltInAdManager", "=== 广告完成检查 ===")
                    Log.d("BuiltInAdManager", "当前计数: $currentAdCount, 目标计数: $targetAdCount")
                    Log.d("BuiltInAdManager", "比较结果: ${currentAdCount >= targetAdCount}")

                    // Reaching the target here dismisses the dialog at once but delays onComplete
                    // by 500 ms, through a Handler created on the UI thread. Below the target
                    // nothing closes, and the dialog keeps showing the updated count.
                    if (currentAdCount >= targetAdCount) {
                        // 所有广告已观看完成
                        Log.d("BuiltInAdManager", "🎉 内置模式广告任务完成！共观看${currentAdCount}个广告")

                        // 关闭对话框
                        dismissAdsDialog()

                        // 在主线程中延迟500ms通知完成
                        Log.d("BuiltInAdManager", "准备通知广告完成监听器")
                        activity.runOnUiThread {
                            Handler().postDelayed({
                                Log.d("BuiltInAdManager", "正式通知广告完成")
                                adCompleteListener?.onComplete()
                            }, 500)
                        }

                    } else {
                        // 未完成，保持当前状态，等待用户继续观看
                        Log.d("BuiltInAdManager", "还需要观看${targetAdCount - currentAdCount}个广告")
                    }
                }
            })

            // 显示激励视频广告
            Log.d("AdBehaviorReporter", "内置激励")
            // The number passed is the ad about to play, one more than the count, and the last
            // argument is 1 only for the final ad. For example, with a target of 3 and 2 done it
            // passes 3 and 1; with 0 done it passes 1 and 0.
            val shown = manager.showRewardedWithOptions(
                activity, AdTriggerPoint.REWARDED_MAIN, true, currentAdCount + 1,
                if (currentAdCount + 1 >= targetAdCount) 1 else 0
            )
            // When the manager reports it could not show the ad, the listener is removed and the
            // flag cleared, so nothing is counted and the caller's listener hears no failure; the
            // user stays on the dialog.
            if (!shown) {
                Log.w("BuiltInAdManager", "⚠️ 广告未准备好，无法显示，清除回调防止误计数")
                // 移除监听器，避免随后误回调导致错误增长
                manager.setRewardedListener(null)
                adShowConfirmed = false
                return
            }
        } catch (e: Exception) {
            // Any exception while resolving the placement or starting the ad becomes onAdFailed,
            // carrying the exception message.
            Log.e("BuiltInAdManager", "显示激励视频广告异常", e)
            adCompleteListener?.onAdFailed("系统异常：${e.message}")
        }
    }
    
    /**
     * 按钮冷却倒计时任务
     * 
     * 实现冷却时间的倒计时逻辑，每秒减少一次剩余时间
     * 使用Handler机制实现定时任务
     * 
     * @param remainingSeconds 剩余的冷却时间（秒）
     */
    private inner class CooldownTask(
        private var remainingSeconds: Int
    ) : Runnable {
        /**
         * The task reposts itself every second while time remains and ends the cooldown on the
         * tick after reaching zero. With 3 seconds it runs at 0, 1, 2 and 3 seconds, so the button
         * is usable again after about 3 seconds.
         */
        override fun run() {
            if (remainingSeconds > 0) {
                remainingSeconds--
                handler.postDelayed(this, 1000) // 每秒执行一次
            } else {
                // 冷却时间结束
                endButtonCooldown()
            }
        }
    }
    
    /**
     * 启动按钮冷却机制
     * 
     * 激励视频广告关闭后调用，自动启动按钮冷却定时器
     * 防止用户频繁点击
     */
    private fun startButtonCooldown() {
        // A server value of zero or below starts no cooldown, so the button stays usable right
        // away.
        val cooldownSeconds = AdConfig.getServerButtonCooldown()
        if (cooldownSeconds > 0) {
            isButtonCooldown = true
            Log.d("BuiltInAdManager", "开始按钮冷却，时长：${cooldownSeconds}秒")

            // 启动冷却定时器
            cooldownRunnable = CooldownTask(cooldownSeconds)
            // handler.post runs the first tick at once on the main looper, and that tick only
            // decrements; the waiting comes from the later postDelayed calls.
            handler.post(cooldownRunnable!!)
        }
    }

    /**
     * 更新对话框进度
     *
     * 更新对话框中的广告观看计数显示
     */
    private fun updateDialogProgress() {
        // Does nothing when no dialog is held, for example after the completion path has dismissed
        // it.
        adsDialog?.updateWatchCount(currentAdCount)
    }
}
