/*
 * Starts the ANR monitor: creates the shared VerbAnrInitializer under its lock if none exists,
 * passes it a config holding the context, and logs any exception instead of throwing.
 */
package unnamed

import android.content.Context
import android.util.Log

/**
 * Start work of the main process only: the ANR monitor (VerbAnrInitializer).
 */
object MainProcessInitializer {
    fun init(context: Context) {
        try {
            val initializer = synchronized(VerbAnrInitializer.LOCK) {
                VerbAnrInitializer.instance ?: VerbAnrInitializer().also { VerbAnrInitializer.instance = it }
            }
            VerbAnrInitializer.init2(initializer, InitConfig().apply { this.context = context })
        } catch (e: Exception) {
            Log.e("MainProcessInitializer", "ANR 监控启动失败", e)
        }
    }
}
