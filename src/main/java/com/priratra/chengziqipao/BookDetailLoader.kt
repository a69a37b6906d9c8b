package com.priratra.chengziqipao

class BookDetailLoader(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    /**
     * Non-forced counterpart of CacheSummaryItem; otherwise the same cacheSummary call.
     */
    suspend fun run() {
        api.cacheSummary(summary, force = false)
    }
}
