package com.priratra.chengziqipao

class LoadRecommendBooks(
    private val api: AudioApi
) {
    suspend fun load(): Result<BooksResponse> {
        // Exceptions become a failed Result; "recommend" is a tab, not a category.
        return runCatching {
            api.fetchBooks(page = 1, pageSize = 50, tab = "recommend")
        }
    }
}
