/*
 * Pairs a summary's book key with its cover size, using null when fetchCoverSize throws.
 */
package com.priratra.chengziqipao

import unnamed.CoverImageInfo
import unnamed.fetchCoverSize

class LoadCoverItem(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    suspend fun load(): Pair<String, CoverImageInfo?> {
        // The key is still returned when the size lookup fails.
        val key = api.bookKey(summary)
        val size = runCatching { fetchCoverSize(summary) }.getOrNull()
        return key to size
    }
}
