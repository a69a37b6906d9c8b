package unnamed

/**
 * Loads the episode list first, then the recommendations, one after the other.
 */
suspend fun loadPairCoroutine(
    bookshelfStore: BookshelfStore,
    preferences: LaunchPreferences,
) = getEpisodeList(bookshelfStore, preferences) to fetchRecommendations(bookshelfStore, preferences)
