/*
 * Stores large cache strings as files in the app's files directory, one file per key, and moves
 * matching string entries out of the library_prefs SharedPreferences into those files once. Reads
 * and writes share one lock, so these functions never interleave a read with a half-finished
 * replace. init must run first, because it stores the application context that the file, asset and
 * preference helpers read; without it they return null, an empty string or a default. It also
 * holds the current activity, a foreground-check callback and a listener list, and runs crawler
 * calls on the IO dispatcher.
 */
@file:JvmName("BookCacheKt")

package unnamed

import android.app.Activity
import android.content.Context
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

/**
 * Returns null when no context is set or the directory cannot be created. The file name is the
 * 64-character lowercase hex form of the key's UTF-8 SHA-256 digest plus .json. Masking with 0xFF
 * turns a byte of -1 into 255, which is written as ff, and padStart turns 10 into 0a.
 */
fun cacheFile(key: String): File? {
    if (appContext == null) return null
    val dir = File(appContext!!.filesDir, "book_data_cache")
    if (!dir.exists() && !dir.mkdirs()) return null
    return File(dir, MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)).joinToString("") { b ->
        (b.toInt() and 0xFF).toString(16).padStart(2, '0')
    } + ".json")
}

/**
 * A missing context or any failure to open or read the asset gives an empty string, so callers
 * cannot tell a missing asset from an empty one.
 */
fun readAssetText(path: String): String = appContext?.let { ctx ->
    runCatching { ctx.assets.open(path).bufferedReader(Charsets.UTF_8).use { it.readText() } }.getOrDefault("")
} ?: ""

/**
 * Decides which preference keys the migration moves: six exact names plus five prefixes, so
 * novel_books_cache_v3_ followed by any suffix matches.
 */
fun isCacheKey(key: String) = key == "home_config_cache_v2" || key == "listen_config_cache_v2" ||
    key == "home_snapshot_cache_v2" || key == "novel_book_pool_cache_v2" ||
    key == "novel_book_index_v3" || key == "bookstore_startup_snapshot_v1" ||
    key.startsWith("novel_books_cache_v3_") || key.startsWith("audio_books_cache_v2_") ||
    key.startsWith("novel_api_cache_v3_") || key.startsWith("novel_detail_cache_v3_") ||
    key.startsWith("novel_detail_cache_v4_")

fun readCacheText(key: String): String? = synchronized(lock) {
    val file = cacheFile(key) ?: return@synchronized null
    // Returns null when there is no context, no file, or the read throws.
    if (file.isFile) file.runCatching { readText() }.getOrNull() else null
}

fun writeCacheFile(key: String, text: String, overwrite: Boolean) = synchronized(lock) {
    val file = cacheFile(key) ?: return@synchronized
    // With overwrite set to false an existing file is kept. The migration relies on this so that a
    // rerun never replaces a file that is already there.
    if (!overwrite && file.isFile) return@synchronized
    // 先写临时文件，再替换目标文件
    val tmp = File(file.parentFile, file.name + ".tmp")
    runCatching {
        tmp.writeText(text)
        // If the old file cannot be deleted, the text is written straight into it. If the rename
        // fails, the temp file is copied over instead. In both cases the temp file is then
        // deleted.
        if (file.exists() && !file.delete()) file.writeText(text).also { tmp.delete() }
        else if (!tmp.renameTo(file)) tmp.copyTo(file, overwrite = true).also { tmp.delete() }
    }
    // Makes this path return Unit instead of the runCatching Result, so it matches the early
    // returns of the synchronized block.
    Unit
}

fun migrateLargeCacheFiles() {
    val ctx = appContext ?: return
    val marker = ctx.getSharedPreferences("book_cache_migration", Context.MODE_PRIVATE)
    // The marker makes the migration run at most once after it completes.
    if (marker.getBoolean("large_cache_files_v1", false)) return
    val prefs = ctx.getSharedPreferences("library_prefs", Context.MODE_PRIVATE)
    val cacheEntries = prefs.all.entries.mapNotNull { (key, value) ->
        if (isCacheKey(key) && value is String) key to value else null
    }
    if (cacheEntries.isEmpty()) {
        marker.edit().putBoolean("large_cache_files_v1", true).apply()
        return
    }
    for ((key, value) in cacheEntries) writeCacheFile(key, value, false)
    val editor = prefs.edit()
    for ((key, _) in cacheEntries) editor.remove(key)
    // commit is synchronous, so the keys are removed before the marker is set. If the process
    // stops earlier, the next run repeats the migration, and the writes with overwrite set to
    // false skip files that already exist.
    editor.commit()
    marker.edit().putBoolean("large_cache_files_v1", true).apply()
}

/**
 * The returned function removes this listener.
 */
fun addListener(listener: () -> Unit): () -> Unit { listeners.add(listener); return { listeners.remove(listener) } }

/**
 * Iterates over a copy, so a listener may add or remove listeners while being notified.
 */
fun notifyListeners() { for (l in listeners.toList()) l() }

fun init(context: Context) {
    // Keeps the application context rather than the passed one. An activity is stored only when
    // the caller passes one.
    appContext = context.applicationContext
    ReaderSettings.loadSettings()
    if (context is Activity) currentActivity = context
}

fun getAppContext() = appContext
fun getActivity() = currentActivity

fun getButtonCooldown(): Int = appContext?.let { ctx ->
    runCatching { ctx.getSharedPreferences("ad_config_prefs", Context.MODE_PRIVATE).getInt("button_cooldown", 0) }.getOrDefault(0)
} ?: 0

fun getUserUid() = appContext?.getSharedPreferences("user_info", Context.MODE_PRIVATE)?.getString("user_uid", null) ?: "未登录"

fun getAppVersion(): String {
    val packageInfo = try {
        appContext?.packageManager?.getPackageInfo(appContext!!.packageName, 0)
    } catch (_: Exception) { null }
    // Prefixes versionName with v. Falls back to v1.0.0 when there is no context or the lookup
    // throws.
    return packageInfo?.let { "v${it.versionName}" } ?: "v1.0.0"
}

/**
 * Reports false when no callback is set.
 */
fun isAppForeground(): Boolean = checkCallback?.invoke() ?: false

fun setCheckCallback(callback: (() -> Boolean)?) { checkCallback = callback }

fun setActivity(activity: Activity?) { currentActivity = activity }

suspend fun saveCache(key: String, value: String) = withContext(Dispatchers.IO) {
    NovelCrawler.resolveAudioMedia(key, value)
}

suspend fun loadCache(key: String): String = withContext(Dispatchers.IO) {
    NovelCrawler.fetchChapterContent(key)
}

suspend fun loadEpisodes(aid: String): List<Episode> = withContext(Dispatchers.IO) {
    NovelCrawler.fetchChapterList(aid).mapIndexed { index, chapter ->
        Episode(0, title = chapter.title, sourcePageUrl = chapter.url, sortOrder = index)
    }
}

fun now() = System.currentTimeMillis()

private var checkCallback: (() -> Boolean)? = null

private val listeners = ArrayList<() -> Unit>()
private val lock = Any()

private var appContext: Context? = null

private var currentActivity: Activity? = null
