package unnamed

import android.content.Context
import com.priratra.chengziqipao.WelfareGateConfig

/**
 * The welfare tab's gate as MainActivity caches it in "welfare_webview_config", with the main tab
 * that MyApplication caches in "welfare_config_cache". Before the first fetch the defaults apply.
 */
fun getGateConfig(): WelfareGateConfig {
    val ctx = getAppContext()
    val prefs = ctx?.getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE)
    fun text(key: String, default: String) = prefs?.getString(key, null) ?: default
    return WelfareGateConfig(
        requiredAdTimes = prefs?.getInt("cached_tab4Adtimes", 0) ?: 0,
        // No count of welfare ads is stored; the page counts them while it is open.
        watchCount = 0,
        title = text("cached_tab4Adtitle", "解锁福利页"),
        desc = text("cached_tab4Adtxt", "观看激励视频后即可进入福利页"),
        btnText = text("cached_tab4AdBtn", "立即领取"),
        autoOpen = prefs?.getBoolean("cached_tab4Adopen", false) ?: false,
        // A permanent unlock is already cached as requiredAdTimes 0.
        permanentOpen = false,
        urls = listOf("cached_welfare_url_1", "cached_welfare_url_2", "cached_welfare_url_3")
            .mapNotNull { prefs?.getString(it, null) },
        tabVisibility = text("cached_tab_visibility", "1111"),
        mainTabIndex = ctx?.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE)
            ?.getInt("maintab", 0) ?: 0
    )
}

/** The cached flash-pack JSON that RemoteConfigParser.parseConfig reads; null before the first fetch. */
fun getWelfareUrl(): String? =
    getAppContext()?.getSharedPreferences("welfare_config_cache", Context.MODE_PRIVATE)
        ?.getString("flash_pack_config", null)

/** Whether the server asks to open the welfare tab by itself (tab4Adopen, cached by MainActivity). */
fun isWelfareEnabled(): Boolean = getGateConfig().autoOpen

/** The welfare tab opened by itself once: it does not again until MainActivity caches the next config. */
fun recordWelfareVisit() {
    getAppContext()?.getSharedPreferences("welfare_webview_config", Context.MODE_PRIVATE)
        ?.edit()?.putBoolean("cached_tab4Adopen", false)?.apply()
}
