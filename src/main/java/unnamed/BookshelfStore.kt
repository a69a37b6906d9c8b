package unnamed

import com.priratra.chengziqipao.BookSummary
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The bookshelf (favourites) and the recently read/listened books, kept as JSON lists in the app's
 * preference store. Lists are saved whole, in the order the callers keep them (newest first).
 * A missing or unreadable list reads as empty.
 */
class BookshelfStore(private val preferences: LaunchPreferences = LaunchPreferences()) {
    private val json = Json { ignoreUnknownKeys = true }

    fun loadShelfBooks(): List<BookSummary> = load(SHELF_KEY)

    // Newest first, by the time the book was last opened.
    fun loadRecentBooks(): List<BookSummary> = load(RECENT_KEY).sortedByDescending { it.lastListenedAtMillis ?: 0L }

    fun saveShelf(books: List<BookSummary>) = preferences.writePreference(SHELF_KEY, json.encodeToString(books.toList()))

    fun saveRecentBooks(books: List<BookSummary>) = preferences.writePreference(RECENT_KEY, json.encodeToString(books.toList()))

    private fun load(key: String): List<BookSummary> =
        preferences.readPreference(key)?.let { runCatching { json.decodeFromString<List<BookSummary>>(it) }.getOrNull() }
            ?: emptyList()

    private companion object {
        const val SHELF_KEY = "bookshelf_books_v1"
        const val RECENT_KEY = "recent_books_v1"
    }
}
