package unnamed

/**
 * Loads the shelf books first, then the recent books, one after the other.
 */
suspend fun loadPairCoroutine(
    bookshelfStore: BookshelfStore,
    preferences: LaunchPreferences,
) = bookshelfStore.loadShelfBooks() to bookshelfStore.loadRecentBooks()
