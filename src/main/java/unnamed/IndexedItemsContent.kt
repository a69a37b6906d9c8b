/*
 * Draws one row of a lazy list. The row index selects a section's list of books, and each book
 * becomes a BookRow inside a full-width column.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.priratra.chengziqipao.BookSummary

internal class IndexedItemsContent(
    private val items: List<List<BookSummary>>,
    private val sectionTitleSpacing: Dp,
    private val itemContent: (BookSummary) -> Unit,
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) = ItemContent(scope, index)

    @Composable
    fun ItemContent(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items; it counts sections, not books.
        val sectionItems = items[index]
        // sectionTitleSpacing is used as both the start and the end padding, so the books line up
        // with the section title.
        val listModifier = Modifier.Companion.fillMaxWidth().padding(
            start = sectionTitleSpacing,
            end = sectionTitleSpacing
        )
        Column(modifier = listModifier) {
            // Books are drawn in list order, and each row gets the same itemContent callback.
            sectionItems.forEach { BookRow(it, itemContent) }
        }
    }
}
