package unnamed

/** Size of a loaded book cover, and whether the image loader holds it in its disk cache. */
data class CoverImageInfo(
    val coverWidth: Int,
    val coverHeight: Int,
    val fileSizeBytes: Long,
    val cachedLocally: Boolean,
)
