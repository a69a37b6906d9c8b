package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Texts and counts of the ad-free unlock, from the delAd config that MainActivity caches. */
data class ReaderAdInfo(
    val totalAds: Int,
    val freeDurationSeconds: Int,
    val freeDurationText: String,
    val dialogText: String,
    val progressText: String,
    val buttonText: String,
    val dismissText: String
)

/** Ads watched toward the unlock, when the new-user countdown began, and whether the period runs. */
data class UnlockProgress(
    val isUnlocked: Boolean,
    val unlockStartTime: Long,
    val watchedAds: Int
)

/**
 * The ad-free unlock: totalAds rewarded ads start an ad-free period of cached_del_ad_times seconds.
 * Progress is kept in the "reader_ad_unlock" preferences.
 */
object ReaderAdUnlockSource {
    private fun prefs(name: String): SharedPreferences? =
        getAppContext()?.getSharedPreferences(name, Context.MODE_PRIVATE)

    // The defaults are the ones MainActivity caches when the server leaves a value out.
    fun createInfo(): ReaderAdInfo {
        val config = prefs("welfare_webview_config")
        fun text(key: String, default: String) = config?.getString(key, null) ?: default
        return ReaderAdInfo(
            totalAds = config?.getInt("cached_del_ad_num", 10) ?: 10,
            freeDurationSeconds = config?.getInt("cached_del_ad_time", 300) ?: 300,
            freeDurationText = text("cached_del_ad_new_play", "新用户福利倒计时:"),
            dialogText = text("cached_del_ad_tittle", "解锁永久免广告特权"),
            progressText = text("cached_del_ad_desc", "进度：{0}/{1},立即领取并永久生效"),
            buttonText = text("cached_del_ad_confirm", "观看广告，立即解锁"),
            dismissText = text("cached_del_ad_cancel", "暂不领取，继续阅读")
        )
    }

    fun createProgress(): UnlockProgress {
        val progress = prefs("reader_ad_unlock")
        val unlockedAt = progress?.getLong("unlocked_at", 0L) ?: 0L
        val periodSeconds = prefs("welfare_webview_config")?.getInt("cached_del_ad_times", 86400) ?: 86400
        val unlocked = unlockedAt > 0L && now() - unlockedAt < periodSeconds * 1000L
        // Once an ad-free period has run out, the count starts again from zero.
        val watchedAds = if (unlockedAt > 0L && !unlocked) 0 else progress?.getInt("watched_ads", 0) ?: 0
        return UnlockProgress(unlocked, progress?.getLong("unlock_start_time", 0L) ?: 0L, watchedAds)
    }

    /** Starts the new-user countdown the first time the dialog opens. */
    fun startUnlock() {
        val progress = prefs("reader_ad_unlock") ?: return
        if (progress.getLong("unlock_start_time", 0L) <= 0L) {
            progress.edit().putLong("unlock_start_time", now()).apply()
        }
    }

    /** Counts one rewarded ad watched to its reward; the one that completes the count starts the period. */
    fun recordWatchedAd() {
        val progress = prefs("reader_ad_unlock") ?: return
        val watched = createProgress().watchedAds + 1
        val editor = progress.edit().putInt("watched_ads", watched)
        if (watched >= createInfo().totalAds) editor.putLong("unlocked_at", now()) else editor.remove("unlocked_at")
        editor.apply()
    }
}
