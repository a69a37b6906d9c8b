/*
 * Configures a shared image loader with a size-capped disk cache for book covers, then uses it to
 * read one cover's dimensions or to warm the disk cache for many covers. Each fetch runs
 * initImageLoader first so the singleton is configured before use. The last routine deletes the
 * oldest chapter files until their total fits a limit.
 */
package unnamed

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.crossfade
import coil3.size.Size
import com.priratra.chengziqipao.BookSummary
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * 300 × 1024 × 1024 = 314,572,800 bytes.
 */
private const val CoverDiskCacheLimitBytes = 300L * 1024L * 1024L

internal fun initImageLoader() {
    val appContext = getAppContext()!!.applicationContext
    runCatching {
        // setSafe is ignored once the singleton exists, so repeated calls keep the first setup;
        // exceptions are discarded.
        SingletonImageLoader.setSafe { context ->
            ImageLoader.Builder(context)
                .diskCache { buildDiskCache(context = appContext) }
                .crossfade(0)
                .build()
        }
    }
}

private fun buildDiskCache(context: Context): DiskCache =
    DiskCache.Builder()
        .directory(File(context.filesDir, "coil3_book_cover_cache"))
        .maxSizeBytes(CoverDiskCacheLimitBytes)
        .build()

internal suspend fun fetchCoverSize(summary: BookSummary): CoverImageInfo? {
    val coverUrl = summary.coverUrl?.trim().orEmpty()
    // Null or blank URLs return null without using the loader.
    if (coverUrl.isBlank()) return null
    initImageLoader()
    val appContext = getAppContext()!!.applicationContext

    val request =
        ImageRequest.Builder(appContext)
            .data(coverUrl)
            .size(Size.ORIGINAL)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .build()

    // Thrown errors return null; error results fail the cast below.
    val result = runCatching { SingletonImageLoader.get(appContext).execute(request) }.getOrNull() ?: return null
    val successResult = result as? SuccessResult ?: return null
    val image = successResult.image
    if (image.width <= 0 || image.height <= 0) return null

    // fileSizeBytes is Coil's in-memory size of the decoded image; cachedLocally means the result
    // carries a disk cache key.
    return CoverImageInfo(
        coverWidth = image.width,
        coverHeight = image.height,
        fileSizeBytes = image.size.coerceAtLeast(0L),
        cachedLocally = successResult.diskCacheKey != null,
    )
}

internal suspend fun prefetchCovers(urls: List<String>) {
    // [" a.jpg", "a.jpg", ""] becomes one URL.
    val normalizedUrls = urls.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    if (normalizedUrls.isEmpty()) return

    initImageLoader()
    val appContext = getAppContext()!!.applicationContext
    val loader = SingletonImageLoader.get(appContext)

    // URLs load concurrently and results are discarded, so only the disk cache fills; each failure
    // stays in its Result without cancelling the others.
    withContext(Dispatchers.Default) {
        normalizedUrls
            .map { url ->
                async {
                    fetchCoverTask(
                        context = appContext,
                        url = url,
                        loader = loader,
                    )
                }
            }
            .awaitAll()
    }
}

// Deletes the oldest chapter cache files until the total size is within maxBytes.
internal fun trimChapterCache(maxBytes: Long) {
    // A non-positive limit deletes nothing.
    if (maxBytes <= 0L) return

    val appContext = getAppContext()!!.applicationContext
    val dirs =
        arrayOf(
            File(appContext.filesDir, "chapter_contents_v12"),
            File(appContext.filesDir, "chapter_content_cache"),
            File(appContext.cacheDir, "chapter_contents_v12"),
        ).filter { it.exists() }

    val files =
        dirs.flatMap { dir ->
            dir.walkTopDown().filter { it.isFile }.toList()
        }

    var total = files.sumOf { it.length() }
    if (total <= maxBytes) return

    // Limit 100 with files of 60, 50 and 30 bytes, oldest first: the total is 140, and deleting
    // the 60-byte file leaves 80 and stops. A failed delete keeps the total unchanged.
    files.sortedBy { it.lastModified() }.forEach { file ->
        if (total <= maxBytes) return
        val size = file.length()
        if (runCatching { file.delete() }.getOrDefault(false)) {
            total -= size
        }
    }
}
