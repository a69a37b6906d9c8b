package unnamed

import android.content.Context

/**
 * Red-dot badge state: the unread counts and whether the user muted the dot, kept in prefs "badge_prefs".
 */
object BadgeStore {
    class Counts(private val unread: Int) {
        fun total(): Int = unread
    }

    class Settings(private val muted: Boolean) {
        fun isMuted(): Boolean = muted
    }

    private fun prefs() = getAppContext()?.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE)

    fun counts(): Counts = Counts(prefs()?.getInt("unread_count", 0) ?: 0)

    fun settings(): Settings = Settings(prefs()?.getBoolean("muted", false) ?: false)
}
