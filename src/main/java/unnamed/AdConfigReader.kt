/*
 * Reads ad settings from AdConfig by method name through reflection, so a missing method, a thrown
 * exception or a wrong return type yields an empty or default value instead of an error.
 * buildAdConfig merges these live values with the "pre_ad_config" SharedPreferences cache and
 * fixed fallbacks into one AdInfo. waitForConfigReady polls the readiness flag every 100 ms before
 * building that AdInfo, and on timeout it sets serverStatusType to 3. markPreAdWatched and
 * isWithinPreAdSkipWindow share a timestamp in "app_prefs", which the second compares against a
 * window length.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.priratra.chengziqipao.AdConfig
import com.priratra.chengziqipao.backgroundImageUrls
import kotlinx.coroutines.delay

/**
 * 广告配置业务逻辑
 */
object AdConfigReader {

    /**
     * 等待服务器配置就绪（轮询）
     * @return 就绪时返回完整配置；等待超时则返回 serverStatusType 为 3 的配置
     */
    suspend fun waitForConfigReady(timeoutMs: Long): AdInfo {
        // Readiness is checked before each 100 ms delay, so a ready config returns at once and a
        // timeout of 0 or less skips the loop; timeoutMs 350 gives about four checks.
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < timeoutMs) {
            if (isServerAdConfigReady()) {
                return buildAdConfig()
            }
            delay(100L)
        }
        // After a timeout the config is still built from whatever is available, and only the
        // status is changed to 3.
        return buildAdConfig().copy(serverStatusType = 3)
    }

    /**
     * 通用 AdConfig 方法调用器
     */
    fun invokeAdConfigMethod(methodName: String): Any? {
        return try {
            val adConfigClass = AdConfig::class.java
            // No parameter types are passed, so only a zero-argument method matches; invoke(null)
            // needs a static method, and any exception along the way ends as null.
            val method = adConfigClass.getDeclaredMethod(methodName)
            method.invoke(null)
        } catch (e: Exception) {
            null
        }
    }

    /** 外部模式按钮文案 */
    fun getExternalModeButtonText(): String {
        return try {
            // A null or non-String result becomes "" through the safe cast.
            invokeAdConfigMethod("getExternalModeButtonText") as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 获取服务器下发的广告图 */
    fun getServerImageOfAds(): String {
        return try {
            invokeAdConfigMethod("getServerImageOfAds") as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 获取服务器下发的开屏图 */
    fun getServerOpenScreenImage(): String {
        return try {
            invokeAdConfigMethod("getServerOpenScreenImage") as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 弹窗词 */
    fun getPopupWords(): List<String> {
        return try {
            val result = invokeAdConfigMethod("getPopupWords")
            if (result is List<*>) {
                // Non-String elements and empty strings are dropped, e.g. ["a", "", 5] becomes
                // ["a"].
                result.filterIsInstance<String>()
                    .filter { it.isNotEmpty() }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Loads the pre-ad page's images ahead of showing it. */
    suspend fun preparePreAd(config: AdInfo) {
        prefetchCovers(config.backgroundImageUrls())
    }

    /** 构建完整配置 */
    fun buildAdConfig(): AdInfo {
        // rawImageOfAds comes from AdConfig's own getter, while serverImageOfAds comes from the
        // object returned by getServerConfig, which ranks first below.
        val rawImageOfAds = getServerImageOfAds()
        val serverImageOfAds = getImageOfAds()
        val serverOpenScreenImage = getServerOpenScreenImage()
        val serverTitle = getTitleOfAds()
        val serverButtonText = getExternalModeButtonText()
        val serverPopupWords = getPopupWords()
        // These are the defaults when AdConfig returns no Int: status 3, the same value used on
        // timeout, then 3 ads, cooldown 0 and combine interstitial 1.
        val serverStatusType = invokeAdConfigMethod("getServerStatusType") as? Int ?: 3
        val serverNumberOfAds = invokeAdConfigMethod("getServerNumberOfAds") as? Int ?: 3
        val serverButtonCooldown = invokeAdConfigMethod("getServerButtonCooldown") as? Int ?: 0
        val serverCombineInterstitial = invokeAdConfigMethod("getServerCombineInterstitial") as? Int ?: 1

        // 从 preAd 预拉取缓存补充服务端配置
        val context = getAppContext()
        var cachedImageOfAds = ""
        var cachedOpenScreenImage = ""
        var cachedTitle = ""
        var cachedButtonText = ""
        var cachedPopupWords: List<String> = emptyList()

        // Without a context every cached value stays empty, so only server values and fixed
        // defaults remain.
        if (context != null) {
            val data = context.getSharedPreferences("pre_ad_config", Context.MODE_PRIVATE)
            cachedImageOfAds = data.getString("image_of_ads", "") ?: ""
            cachedOpenScreenImage = data.getString("open_screen_image", "") ?: ""
            cachedTitle = data.getString("title_of_ads", "") ?: ""
            cachedButtonText = data.getString("button_text", "") ?: ""
            val popupWordsStr = data.getString("popup_words", "") ?: ""
            // Cached popup words are stored as one "|"-joined string; "a||b|" splits to
            // ["a","","b",""], and the filter leaves ["a","b"].
            cachedPopupWords = if (popupWordsStr.isEmpty()) emptyList()
            else popupWordsStr.split("|").filter { it.isNotEmpty() }
        }

        // 优先级：服务器配置实时值 > prefs 缓存 > getServerImageOfAds 原始值
        val resolvedImageOfAds = when {
            // With an empty server-config image, a cached "x.png" and a raw "y.png", the result is
            // "x.png"; the raw value is used only when both others are empty.
            serverImageOfAds.isNotEmpty() -> serverImageOfAds
            cachedImageOfAds.isNotEmpty() -> cachedImageOfAds
            else -> rawImageOfAds
        }

        // 优先级：realtime > cache
        val resolvedOpenScreenImage = serverOpenScreenImage.ifEmpty { cachedOpenScreenImage.ifEmpty { "" } }

        val serverImageList = getServerImageList()
        val resolvedTitle = serverTitle.ifEmpty { cachedTitle.ifEmpty { "全网海量小说，免费看!" } }
        val resolvedButtonText = serverButtonText.ifEmpty { cachedButtonText.ifEmpty { "看广告" } }
        // 弹窗词：优先服务器下发，否则用 prefs 缓存
        val resolvedPopupWords = serverPopupWords.ifEmpty { cachedPopupWords }
        val buttonEnabled = isExternalModeButtonEnabled()

        return AdInfo(
            serverStatusType = serverStatusType,
            serverNumberOfAds = serverNumberOfAds,
            imageOfAds = resolvedImageOfAds,
            openScreenImage = resolvedOpenScreenImage,
            titleOfAds = resolvedTitle,
            buttonCooldown = serverButtonCooldown,
            combineInterstitial = serverCombineInterstitial,
            externalModeButtonText = resolvedButtonText,
            popupWords = resolvedPopupWords,
            imageList = serverImageList,
            isExternalModeButtonEnabled = buttonEnabled
        )
    }

    /** 服务器配置中的图片列表 */
    fun getServerImageList(): List<String> {
        return try {
            val getServerConfigMethod = AdConfig::class.java.getDeclaredMethod("getServerConfig")
            // A null server config returns an empty list early, without going through the catch.
            val serverConfig = getServerConfigMethod.invoke(null) ?: return emptyList()

            val getSelfMethod = serverConfig.javaClass.getDeclaredMethod("getImageJson")
            val imageList = getSelfMethod.invoke(serverConfig) as? List<String>

            // A result that is not a List gives an empty list, and empty entries are removed.
            imageList?.filter { it.isNotEmpty() } ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** 服务器配置中的广告图 */
    fun getImageOfAds(): String {
        return try {
            val getServerConfigMethod = AdConfig::class.java.getDeclaredMethod("getServerConfig")
            val serverConfig = getServerConfigMethod.invoke(null) ?: return ""

            val getSelfMethod = serverConfig.javaClass.getDeclaredMethod("getImageOfAds")
            getSelfMethod.invoke(serverConfig) as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 服务器配置中的广告标题 */
    fun getTitleOfAds(): String {
        return try {
            val getServerConfigMethod = AdConfig::class.java.getDeclaredMethod("getServerConfig")
            val serverConfig = getServerConfigMethod.invoke(null) ?: return ""

            val getSelfMethod = serverConfig.javaClass.getDeclaredMethod("getTitleOfAds")
            getSelfMethod.invoke(serverConfig) as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** 外部模式按钮开关 */
    fun isExternalModeButtonEnabled(): Boolean {
        return invokeAdConfigMethod("isExternalModeButtonEnabled") as? Boolean ?: false
    }

    /** 检查服务器广告配置是否就绪 */
    fun isServerAdConfigReady(): Boolean {
        return invokeAdConfigMethod("isServerAdConfigReady") as? Boolean ?: false
    }

    /**
     * 标记看过首屏广告，记录当前时间戳
     */
    fun markPreAdWatched() {
        // Without a context nothing is stored, so the skip window stays closed.
        val ctx = getAppContext() ?: return
        ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit().putLong("last_watched_pre_ad_time", System.currentTimeMillis()).apply()
    }

    /**
     * 是否处于首屏广告跳过窗口内
     * 优先读取welfare_config_cache的wel_time，不存在则从app_prefs的pre_ad_skip_minutes读取
     * @return true 表示当前处于跳过窗口内，应跳过首屏广告
     */
    fun isWithinPreAdSkipWindow(): Boolean {
        val ctx = getAppContext() ?: return false
        val prefs = ctx.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        val lastPreAdTime = prefs.getLong("last_watched_pre_ad_time", 0L)
        // 0 means markPreAdWatched has never run, so the pre-ad is not skipped until it has.
        if (lastPreAdTime == 0L) return false

        // If the clock has been set back, elapsed is negative and the window counts as open.
        val elapsed = System.currentTimeMillis() - lastPreAdTime
        val welCache = ctx.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE)
        // wel_time is in seconds and takes precedence only when positive: with wel_time 90, an
        // elapsed time of 60000 ms returns true and 90000 ms returns false.
        val welTime = welCache.getInt("wel_time", 0)
        if (welTime > 0) {
            return elapsed < welTime * 1000L
        }
        // The fallback is in minutes and defaults to 30, which gives a window of 30 * 60000 =
        // 1,800,000 ms.
        val skipMinutes = prefs.getInt("pre_ad_skip_minutes", 30)
        return elapsed < skipMinutes * 60000L
    }
}
