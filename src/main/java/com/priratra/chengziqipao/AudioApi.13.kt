package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import kotlinx.serialization.Serializable

class AudioApi(
    val httpClient: HttpClient = createNeteasePlatformClient(),
) {
    private companion object {
    }

    // Incremented for every startup snapshot that is built.
    var snapshotVersion: Long = 0L

    fun buildStartupSnapshot(homeConfig: HomeConfig?): BookstoreStartupSnapshot {
        val categories = getCategories()
        val recommended = categories.associateWith { name -> searchBooks(name) }
            .filterValues { it.isNotEmpty() }
        // A section is omitted when its title is blank or its URL loads nothing or an empty list.
        val sections = homeConfig?.tabs.orEmpty()
            .flatMap { tab -> tab.sections }
            .map { section ->
                section.id to (sectionTitle(section).takeIf { it.isNotBlank() }?.let { url ->
                    loadBooksByUrl(url)?.items?.takeIf { it.isNotEmpty() }
                } ?: emptyList())
            }
            .filter { (_, books) -> books.isNotEmpty() }
            .toMap()
        // lastUpdated holds the version counter, not a time; the first snapshot gets 1.
        return BookstoreStartupSnapshot(
            homeConfig = homeConfig,
            recommended = recommended,
            sections = sections,
            lastUpdated = ++snapshotVersion,
        )
    }

    fun distinctSortedSummaries(
        summaries: List<BookSummary>,
    ): List<BookSummary> {
        // Zero or one item returns the same list untouched.
        if (summaries.size < 2) return summaries
        val seenKeys = HashSet<String>()
        // Duplicates by group key are removed before sorting, so the first in input order
        // survives; then position descending, title, key.
        return summaries
            .filter { summary -> seenKeys.add(getBookGroupKey(summary)) }
            .sortedWith(
                compareByDescending<BookSummary> { summary -> getSummaryPosition(summary) }
                    .thenBy { summary -> summary.title }
                    .thenBy { summary -> getBookGroupKey(summary) }
            )
    }

    @Serializable
    data class HomeSnapshot(
        val recommend: BooksResponse = BooksResponse(),
        val sections: Map<String, List<BookSummary>> = emptyMap(),
        val listenConfig: ListenConfig? = null,
        val timestamp: Long = 0,
    )

    data class RefreshHint(
        val ok: Boolean,
        val title: String?,
        val lastError: String?,
    )
}
