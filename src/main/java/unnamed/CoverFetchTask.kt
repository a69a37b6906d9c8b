/*
 * Runs a full-size image request on the given loader, bypassing the memory cache while using disk
 * and network caching.
 */
package unnamed

import android.content.Context
import coil3.ImageLoader
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.ImageResult
import coil3.size.Size

internal suspend fun fetchCoverTask(
    context: Context,
    url: String,
    loader: ImageLoader,
): Result<ImageResult?> {
    val request =
        ImageRequest.Builder(context)
            .data(url)
            .size(Size.ORIGINAL)
            .memoryCachePolicy(CachePolicy.DISABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .build()

    // Thrown errors become a failed Result rather than propagating.
    return runCatching { loader.execute(request) }
}
