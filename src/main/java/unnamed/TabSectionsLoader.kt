/*
 * Builds a section-id-to-books map only from books already cached for the current tabs' sections.
 * The tab list is read once, at call time.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.HomeConfigSection
import com.priratra.chengziqipao.HomeConfigTab

internal class TabSectionsLoader(
    private val state: MutableState<List<HomeConfigTab>>,
    private val api: AudioApi,
) {

    suspend operator fun invoke(): Map<String, List<BookSummary>> {
        val tabs = state.value
        val sections = mutableListOf<HomeConfigSection>()
        // The sections of all tabs are joined in tab order.
        tabs.forEach { sections.addAll(it.sections) }
        return sections.mapNotNull {
            val title = api.sectionTitle(it)
            // Sections with a blank title are left out of the result.
            if (title.isBlank()) return@mapNotNull null
            // Exceptions from cachedPathBooks are not caught here.
            val items = api.cachedPathBooks(title)?.items
            // A missing or empty cache entry drops the section rather than mapping it to an empty
            // list.
            if (items.isNullOrEmpty()) return@mapNotNull null
            // If two sections share an id, the later one overwrites the earlier in toMap.
            it.id to api.enrichBooks(items)
        }.toMap()
    }

}
