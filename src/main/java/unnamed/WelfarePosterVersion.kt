@file:JvmName("WelfareReaderKt")
@file:JvmMultifileClass

package unnamed

/** The app's own poster version (its version name), the preferred `v=` cache-buster of remote images; null if unknown. */
fun getPosterVersion(): String? = getAppContext()?.let { ctx ->
    ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
}
