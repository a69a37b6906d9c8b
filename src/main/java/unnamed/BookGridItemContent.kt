package unnamed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.priratra.chengziqipao.BookSummary

/**
 * Grid cell content for one index. The index must be below books.size, otherwise the lookup
 * throws.
 */
class BookGridItemContent(
    private val books: List<BookSummary>,
    private val onNavigateAllBooks: (BookSummary) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    fun renderGridItem(scope: LazyGridItemScope, index: Int) {
        val book = books[index]
        // The bookstore's book row fills the cell width; every item gets the same callback.
        BookRow(book, onNavigateAllBooks)
    }

    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        renderGridItem(scope = p1, index = p2)
    }
}
