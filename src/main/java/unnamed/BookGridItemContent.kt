package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.priratra.chengziqipao.BookSummary

/**
 * Grid cell content for one index. The index must be below books.size, otherwise the lookup
 * throws.
 */
class BookGridItemContent(
    private val books: List<BookSummary>,
    private val onNavigateAllBooks: (BookSummary) -> Unit,
    private val itemContext: BookSummaryContext
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    fun renderGridItem(scope: LazyGridItemScope, index: Int) {
        val book = books[index]
        // Fills the cell width, and every item gets the same callback and context.
        BookSummaryItem(book, Modifier.fillMaxWidth(), onNavigateAllBooks, itemContext)
    }

    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        renderGridItem(scope = p1, index = p2)
    }
}
