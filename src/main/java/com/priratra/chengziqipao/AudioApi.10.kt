package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import unnamed.ChapterContent
import unnamed.PreferenceStore
import unnamed.apiBaseUrl
import unnamed.isSameBook
import unnamed.toSummary

class AudioApi private constructor() {
    private var books: List<BookSummary> = emptyList()
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private var localIndex: LocalBookIndex? = null
    private var ready: Boolean = false
    private var dirty: Boolean = false
    private var lastUpdated: Long = 0L
    private val httpClient: HttpClient
    private val cacheStore: PreferenceStore
    private val bookCache = mutableMapOf<String, BooksResponse>()
    private val detailCache = mutableMapOf<String, BookDetail>()
    private val chapterCache = mutableMapOf<String, String>()
    private val booksCache = mutableMapOf<String, BooksResponse>()
    private val pageCache = mutableMapOf<String, BooksResponse>()
    private val clientLazy: Lazy<HttpClient>
    private val sharedLazy: Lazy<*>
    private val bookLock = Mutex()
    private val preferences: Lazy<*>

    private companion object

    suspend fun syncBookEpisodes(book: BookSummary, preview: Boolean) {
        val initial = runCatching { fetchBookDetail(book) }.getOrNull()
            ?: findDetail(book)
            ?: return
        // Stops if the fetched or cached detail belongs to a different book.
        if (!isSameBook(initial, book)) return
        val detail = refreshDetail(book, initial)
        if (!isSameBook(detail, book)) return
        cacheDetail(book, detail)
        var placeholder = false
        for ((index, episode) in detail.episodes.take(3).withIndex()) {
            // Chapter fetch failures are swallowed so one bad episode does not stop the others.
            val content = runCatching {
                ChapterContent.fetchChapterContent(book, episode)
            }.getOrDefault("")
            if (index == 0) {
                // Only the first episode decides whether the content is a placeholder. A failed
                // fetch counts as empty text.
                placeholder = isPlaceholderText(content)
            }
            // Waits 60 ms between chapter fetches to space out requests.
            delay(60)
        }
        // Reload the detail only when the first chapter did not look like a placeholder
        if (!preview || placeholder || detail.episodes.isEmpty()) return
        val firstDetail = runCatching { loadDetail(book) }.getOrNull() ?: return
        if (!isSameBook(firstDetail, book) || firstDetail.episodes.isEmpty()) return
        cacheDetail(book, firstDetail)
        // This summary is rebuilt from the reloaded detail, so its chapter fetches use fresh book
        // data.
        val summary = firstDetail.toSummary()
        for (episode in firstDetail.episodes.take(3)) {
            runCatching { ChapterContent.fetchChapterContent(summary, episode) }
            delay(60)
        }
    }
    suspend fun fetchBooks(
        page: Int,
        pageSize: Int,
        category: String? = null,
        tab: String? = null,
        query: String? = null,
        forceRefresh: Boolean = false
    ): BooksResponse {
        // The key covers every filter, so each page, category, tab and query combination is cached
        // separately.
        val key = buildKey(page, pageSize, category, tab, query)
        if (!forceRefresh) {
            // A memory hit is used only if cleanResponse returns non-null. Otherwise the stored
            // list is tried next.
            bookCache[key]?.let { cached ->
                cleanResponse(cached)?.let { return it }
            }
            loadBookList(key)?.let { return it }
        }
        val url = "${apiBaseUrl()}/api/books"
        val response: BooksResponse = httpClient.get(url) {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!category.isNullOrBlank()) parameter("category", category)
            if (!tab.isNullOrBlank()) parameter("tab", tab)
            if (!query.isNullOrBlank()) parameter("q", query)
            if (forceRefresh) parameter("refresh", "true")
        }.body()
        val normalized = withDetailApiBase(response, apiBaseUrl())
        // Empty search results are not cached, so repeating that query goes back to the network.
        // Non-search listings are cached even when empty.
        if (query.isNullOrBlank() || normalized.items.isNotEmpty()) {
            bookCache[key] = normalized
            val tagSet = buildFilterTags(category, tab)
            storeBooksResponse(key, normalized, tagSet)
        }
        return normalized
    }
}
