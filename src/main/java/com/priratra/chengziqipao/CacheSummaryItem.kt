/*
 * Caches one summary's cover through the api, with force set to true.
 */
package com.priratra.chengziqipao

class CacheSummaryItem(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    suspend fun run() {
        api.cacheCover(summary, true)
    }
}
