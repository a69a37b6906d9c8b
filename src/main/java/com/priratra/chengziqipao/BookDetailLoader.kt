package com.priratra.chengziqipao

class BookDetailLoader(
    private val api: AudioApi,
    private val summary: BookSummary
) {
    /**
     * Non-forced counterpart of CacheSummaryItem; otherwise the same cacheCover call.
     */
    suspend fun run() {
        api.cacheCover(summary, force = false)
    }
}
