/*
 * Prefetches the ad's background image covers and discards any failure the prefetch throws.
 */
package unnamed

import com.priratra.chengziqipao.backgroundImageUrls

private class BackgroundImagePrefetchLambda(
    private val ad: AdInfo
) {
    suspend operator fun invoke() {
            runCatching { prefetchCovers(ad.backgroundImageUrls()) }
        }
}
