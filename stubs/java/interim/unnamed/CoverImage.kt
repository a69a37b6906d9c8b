// Interim stand-in for prefetchCovers in src/main/java/unnamed/CoverImage.kt (part `api`): the
// member PreAdScreen calls, while that file does not compile yet. Delete this file when the real
// one compiles.
package unnamed

import coil3.SingletonImageLoader
import coil3.request.ImageRequest

internal suspend fun prefetchCovers(urls: List<String>) {
    val ctx = getAppContext() ?: return
    urls.map { it.trim() }.filter { it.isNotEmpty() }.distinct().forEach {
        SingletonImageLoader.get(ctx).enqueue(ImageRequest.Builder(ctx).data(it).build())
    }
}
