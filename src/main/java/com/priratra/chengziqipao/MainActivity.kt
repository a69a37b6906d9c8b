/*
 * Hosts the Compose App as the launch screen and coordinates startup. It registers itself through
 * setActivity, asks for notification permission, installs a two-press exit handler, and prefetches
 * a remote welfare config, writing its fields into the welfare_webview_config and
 * welfare_config_cache preference files. A background coroutine then polls pre_ad_config and
 * AdConfig in two timed phases, copying AdConfig values into pre_ad_config when they arrive first.
 * It finally runs showLaunchAds on the UI thread. onResume re-registers the activity, and
 * onDestroy clears the registration only if it still points here, then reports app close unless
 * the activity is being recreated.
 */
package com.priratra.chengziqipao

import androidx.activity.compose.setContent
import unnamed.App
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import com.priratra.chengziqipao.api.service.UserService
import com.priratra.chengziqipao.utils.Tools

import org.json.JSONObject

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.AdConfigReader
import unnamed.getActivity
import unnamed.initImageLoader
import unnamed.isAppForeground
import unnamed.resetLaunchSeed
import unnamed.setActivity

class MainActivity : ComponentActivity() {

    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private var lastBackPressTime: Long = 0
    private val TAG = "MainActivity"

    // ---- 福利 Tab4 配置预缓存 SharedPreferences ----
    private val welfareGateSpName = "welfare_webview_config"

    /**
     * 预拉取福利 Tab4 配置，缓存到 SharedPreferences。
     */
    private fun prefetchWelfareGateConfig() {
        // The query separator depends on the URL, so a URL without a query becomes
        // configUrl?_appFresh=<millis> and one with a query gets &_appFresh appended.
        val configUrl = "https://config.example/welfare/config.json"
        // 追加时间戳参数，避免拿到缓存的旧配置
        val url = configUrl + (if (configUrl.contains("?")) "&" else "?") + "_appFresh=" + System.currentTimeMillis()
        // Failures are ignored, and any exception in onSuccess is swallowed, so a bad response
        // leaves previously cached values in place.
        Tools.fetchWelfareConfig(url, object : Tools.WelfareConfigCallback {
            override fun onSuccess(json: JSONObject) {
                try {
                    val versionName = getString(R.string.channel)
                    // Non-numeric channel strings become -1; the ids only matter when the response
                    // has no top-level data object.
                    val channelId = versionName.toIntOrNull() ?: -1
                    val subChannelId = getString(R.string.sub_channel_id)
                    val subChannelIdInt = subChannelId.toIntOrNull() ?: -1
                    // 缓存 delAd 文案配置
                    val delAd = json.optJSONObject("delAd")
                    // delAd values are stored only when that object exists, and each missing key
                    // falls back to its default, e.g. absent Time stores 300 and absent AdNum
                    // stores 10.
                    if (delAd != null) {
                        getSharedPreferences(welfareGateSpName, MODE_PRIVATE).edit()
                            .putString("cached_del_ad_tittle", delAd.optString("tittle", "解锁永久免广告特权"))
                            .putString("cached_del_ad_desc", delAd.optString("desc", "进度：{0}/{1},立即领取并永久生效"))
                            .putString("cached_del_ad_confirm", delAd.optString("confirm", "观看广告，立即解锁"))
                            .putString("cached_del_ad_cancel", delAd.optString("cancel", "暂不领取，继续阅读"))
                            .putString("cached_del_ad_new_play", delAd.optString("newPlay", "新用户福利倒计时:"))
                            .putInt("cached_del_ad_time", delAd.optInt("Time", 300))
                            .putInt("cached_del_ad_num", delAd.optInt("AdNum", 10))
                            .putInt("cached_del_ad_times", delAd.optInt("Times", 86400))
                            .apply()
                    }
                    // A top-level data object wins; otherwise Tools.matchWelfareConfig picks one
                    // using the channel ids, and a null result skips all further caching.
                    val data = json.optJSONObject("data") ?: Tools.matchWelfareConfig(json, channelId, subChannelIdInt)
                    if (data != null) {
                        cacheWelfareGateData(json, data) // json = 完整对象（含delAd）, data = 匹配到的data段
                    }
                } catch (_: Exception) {}
            }
            override fun onFailure(error: String) {}
        })
    }

    /** 将匹配到的福利配置写入缓存 SP */
    private fun cacheWelfareGateData(json: JSONObject, data: JSONObject) {
        val _preTab4adtimes = data.optInt("tab4Adtimes", 0)
        val _tab4Adtitle = data.optString("tab4Adtitle", "解锁福利页")
        val _tab4Adtxt = data.optString("tab4Adtxt", "观看激励视频后即可进入福利页")
        val _tab4AdBtn = data.optString("tab4AdBtn", "立即领取")
        // Gating counts as on only when tab4Adopen equals exactly 1; any other number turns it
        // off.
        val _tab4Adopen = data.optInt("tab4Adopen", 0) == 1
        // 永久解锁检查
        val _isPermanentUnlock = data.optBoolean("cached_unlock_permanent_open", false)
        // The permanent unlock flag overrides gating: tab4Adopen=1 with the flag true stores
        // cached_tab4Adopen=false and cached_tab4Adtimes=0.
        val _effectiveAdopen = _tab4Adopen && !_isPermanentUnlock
        val _effectiveAdtimes = if (_isPermanentUnlock) 0 else _preTab4adtimes
        // Links are trimmed and blank ones become null, so putString stores null for them; link 1
        // is also written as cached_welfare_url.
        val _url1raw = data.optString("tab4_link_1", null)?.trim()?.ifEmpty { null }
        val _url2raw = data.optString("tab4_link_2", null)?.trim()?.ifEmpty { null }
        val _url3raw = data.optString("tab4_link_3", null)?.trim()?.ifEmpty { null }
        // Commas are stripped from the tab flags, so "1,0,1,1" is stored as "1011", and an absent
        // key gives "1111".
        val _preTabVis = data.optString("tab", "1111").replace(",", "")
        // Written with apply, so the commit to disk is asynchronous, and ifBlank below replaces
        // whitespace-only texts with the defaults.
        getSharedPreferences(welfareGateSpName, MODE_PRIVATE).edit()
            .putInt("cached_tab4Adtimes", _effectiveAdtimes)
            .putString("cached_tab4Adtitle", _tab4Adtitle.ifBlank { "解锁福利页" })
            .putString("cached_tab4Adtxt", _tab4Adtxt.ifBlank { "观看激励视频后即可进入福利页" })
            .putString("cached_tab4AdBtn", _tab4AdBtn.ifBlank { "立即领取" })
            .putBoolean("cached_tab4Adopen", _effectiveAdopen)
            .putString("cached_welfare_url", _url1raw)
            .putString("cached_welfare_url_1", _url1raw)
            .putString("cached_welfare_url_2", _url2raw)
            .putString("cached_welfare_url_3", _url3raw)
            .putString("cached_tab_visibility", _preTabVis)
            .apply()
        Log.d(TAG, "福利配置已预缓存：urls=[$_url1raw, $_url2raw, $_url3raw], tab4Adopen=$_effectiveAdopen, tabVisibility=$_preTabVis")
        // VPN 弹窗配置缓存
        val flashPackConfig = Tools.buildFlashPackConfig(json, data)
        // The flash pack string goes to a separate preference file and is written only when
        // Tools.buildFlashPackConfig returns non-null.
        if (flashPackConfig != null) {
            getSharedPreferences("welfare_config_cache", MODE_PRIVATE).edit()
                .putString("flash_pack_config", flashPackConfig)
                .apply()
            Log.d(TAG, "VPN 弹窗配置已缓存: ${flashPackConfig.length} chars")
        }
    }

    private fun requestPlaybackNotificationPermissionIfNeeded() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older devices skip
        // the request.
        if (Build.VERSION.SDK_INT < 33) {
            return
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // Request code 3078; the request is made on every onCreate until the permission is
        // granted.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            3078
        )
    }

    /**
     * 启动前置广告（内置模式激励视频 + 插屏广告）
     */
    private fun showLaunchAds(activity: MainActivity) {
        val adConfig = AdConfigReader.buildAdConfig()
        val statusType = adConfig.serverStatusType

        // 内置模式：启动前置广告
        if (statusType == 2) {
            if (AdConfigReader.isWithinPreAdSkipWindow()) {
                // 跳过前置广告
            } else {
                try {
                    // Both listener callbacks are empty, so neither the result nor a failure of
                    // the reward sequence changes anything here.
                    BuiltInAdManager(activity).startRewardAdSequence(object : BuiltInAdManager.AdCompleteListener {
                        override fun onComplete() {}
                        override fun onAdFailed(reason: String) {}
                    }, null)
                } catch (e: Exception) {
                    Log.e(TAG, "启动内置模式前置广告失败", e)
                }
            }
        }

        // 插屏广告
        try {
            InterstitialAdManager.getInstance().start(activity)
        } catch (e: Exception) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "MainActivity onCreate")
        
        setActivity(this)
        initImageLoader()

        // Only a fresh start calls resetLaunchSeed; recreation with saved state keeps the existing
        // seed.
        if (savedInstanceState == null) {
            resetLaunchSeed()
        }
        
        // 设置状态栏为浅色模式
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

        requestPlaybackNotificationPermissionIfNeeded()
        
        // 双击返回退出
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // While isAppForeground() returns true the press is consumed with no hint and no
                // finish.
                if (isAppForeground()) {
                    return
                }
                val currentTime = System.currentTimeMillis()
                val timeInterval = currentTime - lastBackPressTime
                
                // Presses more than 2000 ms apart restart the window: presses at 0 and 1500 ms
                // finish the activity, while at 0 and 2500 ms the second only shows the hint
                // again.
                if (timeInterval > 2000) {
                    lastBackPressTime = currentTime
                    Toast.makeText(this@MainActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                } else {
                    finish()
                }
            }
        })

        // ---- 预拉取福利配置 ----
        prefetchWelfareGateConfig()

        enableEdgeToEdge()
        setContent { App() }

        // Runs on Dispatchers.Default, so polling and preference writes stay off the main thread;
        // lifecycleScope cancels it on destroy, and then showLaunchAds never runs.
        lifecycleScope.launch(Dispatchers.Default) {
            // ---- 轮询等待福利配置写入 pre_ad_config（最多 30 次，每次间隔 200ms） ----
            var configLoaded = false
            // The counter starts at 1 and stops before 31, giving 30 polls of 200 ms, about 6
            // seconds.
            var configWaitCount = 1
            val maxWait = 31
            while (configWaitCount < maxWait) {
                delay(200)
                val sp = getSharedPreferences("pre_ad_config", MODE_PRIVATE)
                val cachedImageOfAds = sp.getString("image_of_ads", "")
                val cachedButtonText = sp.getString("button_text", "")
                val buttonText = AdConfig.getExternalModeButtonText()
                // Cached values count only when the image or the button text is non-empty and the
                // button text is not the default label "看广告".
                if ((!cachedImageOfAds.isNullOrEmpty() || !cachedButtonText.isNullOrEmpty())
                    && cachedButtonText != "看广告") {
                    Log.d(TAG, "福利配置已从 pre_ad_config 获取完成")
                    configLoaded = true
                    break
                }
                // When AdConfig already has a non-default label, its server values are copied into
                // pre_ad_config, with empty strings for null images and a fallback title.
                if (buttonText.isNotEmpty() && buttonText != "看广告") {
                    Log.d(TAG, "福利配置已从 AdConfig 获取完成: $buttonText")
                    val adData = AdConfig.getServerImageOfAds()
                    val openScreen = AdConfig.getServerOpenScreenImage()
                    val serverData = AdConfig.getServerConfig()
                    val titleOfAds = serverData?.getTitleOfAds() ?: "全网海量小说，免费看!"
                    sp.edit()
                        .putInt("status_type", AdConfig.getServerStatusType())
                        .putInt("number_of_ads", AdConfig.getServerNumberOfAds())
                        .putString("image_of_ads", adData ?: "")
                        .putString("open_screen_image", openScreen ?: "")
                        .putString("title_of_ads", titleOfAds)
                        .putInt("button_cooldown", AdConfig.getServerButtonCooldown())
                        .putInt("combine_interstitial", AdConfig.getServerCombineInterstitial())
                        .putString("button_text", buttonText)
                        .apply()
                    configLoaded = true
                    break
                }
                configWaitCount++
            }

            // ---- 等待广告配置就绪（最长约5秒） ----
            val maxWaitAdConfig = 26
            // The second phase adds up to 25 polls of 200 ms, about 5 seconds, and ends early once
            // the server ad config is ready; launch ads are shown afterwards either way.
            var adConfigWaitCount = 1
            while (adConfigWaitCount < maxWaitAdConfig && !AdConfig.isServerAdConfigReady()) {
                delay(200)
                adConfigWaitCount++
            }
            Log.d(TAG, "服务端广告配置就绪: ${AdConfig.isServerAdConfigReady()}, statusType=${AdConfig.getServerStatusType()}")

            Log.d(TAG, "配置等待完成，准备显示 App")
            // 在主线程中启动广告
            runOnUiThread { showLaunchAds(this@MainActivity) }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The identity check leaves the holder alone if another instance registered after this
        // one.
        if (getActivity() === this) {
            setActivity(null)
        }
        try {
            val userService = UserService(this)
            // isChangingConfigurations is true during recreation, so the close report is sent only
            // when the activity really ends; any exception is logged, not rethrown.
            if (!isChangingConfigurations) userService.callCloseApp()
        } catch (e: Exception) {
            Log.e(TAG, "关闭APP上报失败", e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-registering on resume makes this instance current again after another activity took
        // the holder.
        setActivity(this)
    }
}
