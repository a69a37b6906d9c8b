package com.priratra.chengziqipao

class FetchBookBatchItem(
    private val api: AudioApi,
    private val key: String
) {
    /**
     * Exceptions from fetchBooks come back as a failed Result, never thrown.
     */
    suspend fun fetch(): Result<BooksResponse> {
        return runCatching { api.fetchBooks(page = 1, pageSize = 50, query = key) }
    }
}
