package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.isSuccess
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.encodeToString
import unnamed.PreferenceStore
import unnamed.buildBookKey
import unnamed.getApiBaseUrl
import unnamed.getJson
import unnamed.getNovelBaseUrl
import unnamed.hostOf
import unnamed.now
import unnamed.sortEpisodes

// Book-index merge, URL and key helpers, and the network fetches for a single book and a page of books.
class AudioApi(
    private val httpClient: HttpClient,
    private val preferenceStore: PreferenceStore = PreferenceStore(),
) {
    private val bookCache = mutableMapOf<String, BooksResponse>()
    private val detailCache = mutableMapOf<Int, BookDetail>()
    private val chapterCache = mutableMapOf<String, Any>()
    private val listCache = mutableMapOf<String, Any>()
    private val pageCache = mutableMapOf<String, Any>()
    private var cachedList: List<Any>? = null
    private var homeConfig: HomeConfig? = null
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private val indexMutex = Mutex()
    private val configMutex = Mutex()
    private val systemMutex = Mutex()
    private var localIndex: LocalBookIndex? = null
    private var indexLoaded = false
    private var configLoaded = false

    private companion object {
        const val DEFAULT_NOVEL_BASE_URL = "https://books.example"
    }

    /**
     * The query is normalized the same way as the book fields. Queries shorter than two characters
     * after normalizing never match, so a single letter cannot match every book.
     */
    fun titleMatches(book: BookSummary, query: String): Boolean {
        val normalizedQuery = normalizeKey(query)
        if (normalizedQuery.length < 2) return false
        val title = normalizeKey(book.title)
        val fullText = normalizeKey(listOf(book.title, book.author, book.description, book.categoryName, book.sourceUrl).joinToString(" "))
        // Last resort: every character of the query appears somewhere in the title.
        return fullText.contains(normalizedQuery) || title.contains(normalizedQuery) || (normalizedQuery.contains(title) && title.length >= 2) || (normalizedQuery.length >= 2 && normalizedQuery.all { title.contains(it) })
    }

    /**
     * Books are merged into the persisted index under indexMutex, so concurrent merges cannot
     * overwrite each other's records.
     */
    private suspend fun mergeBooks(books: List<BookSummary>, buckets: Set<String>) {
        if (books.isEmpty()) return
        indexMutex.withLock {
            val now = now()
            val current = loadLocalBookIndex().records.associateBy { getBookGroupKey(it.book) }.toMutableMap()
            // Books with a blank title are dropped, as are books with neither a positive id nor a
            // source URL.
            books.filter { it.title.isNotBlank() && (it.id > 0 || !it.sourceUrl.isNullOrBlank()) }.forEach { incoming ->
                val key = getBookGroupKey(incoming)
                val existing = current[key]
                val previousCover = existing?.book
                // Cover metadata carries over only while the cover URL stays the same.
                val sameCover = previousCover?.coverUrl?.trim() == incoming.coverUrl?.trim()
                val incomingCover = incoming.copy(
                    coverWidth = if (sameCover) existing?.coverWidth ?: 0 else 0,
                    coverHeight = if (sameCover) existing?.coverHeight ?: 0 else 0,
                    coverBytes = if (sameCover) existing?.coverBytes ?: 0L else 0L,
                    coverCached = sameCover && existing?.coverCached == true,
                )
                // cachedAtMillis keeps the time the book was first stored, while updatedAtMillis
                // moves to this merge. Buckets only grow, and are never removed here.
                current[key] = LocalBookRecord(
                    book = incomingCover,
                    buckets = existing?.buckets.orEmpty() + buckets + tagsFor(incoming),
                    cachedAtMillis = existing?.cachedAtMillis?.takeIf { it > 0 } ?: now,
                    updatedAtMillis = now,
                    coverWidth = if (sameCover) existing?.coverWidth ?: 0 else 0,
                    coverHeight = if (sameCover) existing?.coverHeight ?: 0 else 0,
                    coverBytes = if (sameCover) existing?.coverBytes ?: 0L else 0L,
                    coverCached = sameCover && existing?.coverCached == true,
                    coverFailedAtMillis = if (sameCover) existing?.coverFailedAtMillis ?: 0L else 0L,
                )
            }
            // The most recently updated records are kept first, and the index is capped at 1200
            // records, so older entries fall off.
            val next = LocalBookIndex(
                4,
                current.values
                    .sortedWith(
                        compareByDescending<LocalBookRecord> { it.updatedAtMillis }
                            .thenByDescending { it.cachedAtMillis }
                            .thenBy { it.book.title }
                    )
                    .take(1200),
            )
            localIndex = next
            // A failed write is ignored. The in-memory index still holds the merged result.
            runCatching { preferenceStore.writePreference("novel_book_index_v3", getJson().encodeToString(next)) }
        }
    }

    /**
     * "/a" and "a" both become the novel base URL followed by "/a". Absolute http and https URLs
     * are returned trimmed.
     */
    fun absoluteUrl(value: String): String {
        val text = value.trim()
        return if (text.startsWith("http://") || text.startsWith("https://")) text
        else if (text.startsWith("/")) "${getNovelBaseUrl()}$text"
        else "${getNovelBaseUrl()}/$text"
    }

    /**
     * For example, "The  Book (2)" becomes "thebook2". Whitespace and the listed brackets and
     * punctuation are removed after lowercasing.
     */
    fun normalizeKey(text: String): String =
        text.trim().lowercase().replace(Regex("[\\s《》【】\\[\\]（）()\"“”'，。！？!?:：;；、·._\\-]+"), "")

    suspend fun fetchBookDetail(id: Int): BookDetail? {
        // A cached detail is reused only if it has episodes. Otherwise the book is fetched again.
        detailCache[id]?.takeIf { it.episodes.isNotEmpty() }?.let { return it }
        val client = httpClient
        val response = client.get("${getApiBaseUrl()}/api/books/$id")
        // A non-success status throws instead of returning null.
        if (!response.status.isSuccess()) {
            error("Audio book detail request failed: ${response.status}")
        }
        val detail = response.body<BookDetail>()
        return detail
            .copy(episodes = detail.episodes.sortEpisodes())
            .takeIf { it.id == id && it.title.isNotBlank() }
            ?.also {
                // A response whose id differs from the requested one, or whose title is blank,
                // throws below. A valid response is cached only when it has episodes.
                if (it.episodes.isNotEmpty()) detailCache[id] = it else detailCache.remove(id)
            }
            ?: error("Invalid audio book detail response")
    }

    /**
     * The order is preferred, then configured, then default. Null hosts are dropped, and
     * duplicates keep their first position.
     */
    fun baseUrls(preferred: String?): List<String> {
        return listOf(preferred, getNovelBaseUrl(), DEFAULT_NOVEL_BASE_URL)
            .mapNotNull { hostOf(it) }
            .distinct()
    }

    suspend fun fetchBooks(
        page: Int,
        pageSize: Int,
        category: String?,
        tab: String?,
        keyword: String?,
        forceRefresh: Boolean = false,
    ): BooksResponse? {
        val cacheKey = "audio|" + buildKey(page, pageSize, category, tab, keyword)
        // With forceRefresh, both the memory cache and the persisted cache are skipped. The server
        // is also sent refresh=true.
        if (!forceRefresh) {
            bookCache[cacheKey]?.let { return it }
            readCachedBooks(getAudioBooksCacheKey(cacheKey))?.let {
                bookCache[cacheKey] = it
                return it
            }
        }
        val client = httpClient
        val response = client.get("${getApiBaseUrl()}/api/books") {
            parameter("page", page)
            parameter("pageSize", pageSize)
            if (!category.isNullOrBlank()) parameter("category", category)
            if (!tab.isNullOrBlank()) parameter("tab", tab)
            if (!keyword.isNullOrBlank()) parameter("q", keyword)
            if (forceRefresh) parameter("refresh", "true")
        }.body<BooksResponse>()
        // An empty search result is not cached.
        if (keyword.isNullOrBlank() || response.items.isNotEmpty()) {
            bookCache[cacheKey] = response
            saveCachedBooks(getAudioBooksCacheKey(cacheKey), response, false)
        }
        return response
    }

    fun bookKey(book: BookSummary): String = buildBookKey(book)
}
