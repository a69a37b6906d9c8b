package com.priratra.chengziqipao

class LoadRecommendBooks(
    private val api: AudioApi
) {
    suspend fun load(): Result<BooksResponse> {
        // Exceptions become a failed Result; the other loadBooks arguments keep defaults.
        return runCatching {
            api.loadBooks(
                limit = 50,
                category = "recommend",
                includeVariants = true
            )
        }
    }
}
