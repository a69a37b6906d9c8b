/*
 * Requires route to be a PageState.Reader, or the cast throws. The book is looked up on the shelf,
 * then in the search results. A copy stamped with the current time moves to the front of
 * shelfBooks, which is then saved as the recent books.
 */
package unnamed

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.BookSummary

suspend fun updateBookCoroutine(
    shelfBooks: SnapshotStateList<BookSummary>,
    searchBooks: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    route: PageState,
) {
    var summary: BookSummary? = shelfBooks.firstOrNull { it.id == (route as PageState.Reader).book.id }
    if (summary == null) {
        summary = searchBooks.firstOrNull { it.id == (route as PageState.Reader).book.id }
    }
    if (summary != null) {
        val target = summary.copy(lastListenedAtMillis = now())
        moveToFront(shelfBooks, target)
        bookshelfStore.saveRecentBooks(shelfBooks)
    }
}
