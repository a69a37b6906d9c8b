/*
 * Loads the books of one section and pairs them with that section's id.
 */
package unnamed

import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.HomeConfigSection

internal class SectionBooksLoader(
    private val section: HomeConfigSection,
    private val api: AudioApi,
) {

    suspend operator fun invoke(): Pair<String, List<BookSummary>> {
        val sectionId = section.id
        val title = api.sectionTitle(section)
        // A blank title skips the fetch and yields an empty list for this section.
        if (title.isBlank()) return sectionId to emptyList()
        // A failed fetch becomes an empty list, which still goes through enrichBooks.
        val items = runCatching { api.fetchBooks(title).items }.getOrDefault(emptyList())
        val filtered = api.enrichBooks(items)
        return sectionId to filtered
    }

}
