package com.priratra.chengziqipao

class FetchBookBatchItem(
    private val api: AudioApi,
    private val key: String
) {
    /**
     * Exceptions from loadBooks come back as a failed Result, never thrown.
     */
    suspend fun fetch(): Result<BooksResponse> {
        // offset, category and sort keep their defaults
        return runCatching { api.loadBooks(limit = 50, keyword = key, includeVariants = true) }
    }
}
