package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.decodeFromString
import unnamed.PreferenceStore
import unnamed.apiBase
import unnamed.getJson
import unnamed.getNovelBaseUrl
import unnamed.isSameBook
import unnamed.nk3

class AudioApi(
    private val httpClient: HttpClient,
    private val cacheStore: PreferenceStore,
    private val bookCache: MutableMap<String, BooksResponse>,
    private val detailCache: MutableMap<String, BookDetail>,
    private val chapterCache: MutableMap<String, BookDetail>,
    private val booksCache: MutableMap<String, kotlinx.coroutines.Deferred<BooksResponse?>>,
    private val pageCache: MutableMap<String, BooksResponse>,
    private val indexMutex: nk3,
    private val clientLazy: nk3,
    private val bookLock: nk3
) {
    private companion object

    var cachedList: List<Any?>? = null
    var homeConfig: HomeConfig? = null
    var listenConfig: ListenConfig? = null
    var systemInfo: SystemInfoResponse? = null
    var localBookIndex: LocalBookIndex? = null
    var initialized: Boolean = false
    var timestamp: Long = 0L

    suspend fun cacheBookList(keyword: String, response: BooksResponse, keys: Set<String>) =
        writeBooksCache(getNovelBooksCacheKey(keyword), response, true, keys)

    fun findDetail(book: BookSummary): BookDetail? {
        val key = summaryKey(book)
        // A memory entry is used only if it has episodes and matches the book; otherwise the
        // stored copies are tried.
        chapterCache[key]?.takeIf { it.episodes.isNotEmpty() && isSameBook(it, book) }?.let { return it }
        val cached = cacheStore.readPreference(getNovelDetailCacheKey(book))
        val decoded = cached?.let {
            runCatching { getJson().decodeFromString<BookDetail>(it) }.getOrNull()
                ?.takeIf { detail -> detail.episodes.isNotEmpty() && isSameBook(detail, book) }
        }
        if (decoded != null) {
            chapterCache[key] = decoded
            return decoded
        }
        // Older cache entries are keyed by the book id only; they get the current api base attached.
        val fallback = cacheStore.readPreference(novelDetailCacheKey(book.id))
        val fallbackDetail = fallback?.let {
            runCatching { getJson().decodeFromString<BookDetail>(it) }.getOrNull()
                ?.takeIf { detail -> detail.episodes.isNotEmpty() && isSameBook(detail, book) }
                ?.copy(localDetailApiBase = apiBase(book))
        }
        if (fallbackDetail != null) {
            cacheDetail(book, fallbackDetail)
            return fallbackDetail
        }
        return null
    }

    suspend fun searchBooks(keyword: String, page: Int, pageSize: Int): BooksResponse {
        val q = keyword.trim()
        // A blank query returns an empty page without any request or cache entry.
        if (q.isEmpty()) return BooksResponse(emptyList(), page, pageSize, false)
        // For example, "search|cat|2|20".
        val cacheKey = listOf("search", q, page.toString(), pageSize.toString()).joinToString("|")
        pageCache[cacheKey]?.let { return it }

        val searched = runCatching {
            httpClient.get("${getNovelBaseUrl()}/api/search") {
                parameter("q", q)
                parameter("page", page)
                parameter("pageSize", pageSize)
            }.body<BooksResponse>()
        }.getOrNull()
        // A failed or empty search falls through to the next source. Only non-empty results are
        // cached, so a later call tries the network again.
        if (searched != null && searched.items.isNotEmpty()) {
            pageCache[cacheKey] = searched
            return searched
        }

        // Falls back to the plain book list and keeps only matching titles.
        val compatResponse = runCatching {
            httpClient.get("${getNovelBaseUrl()}/api/books") {
                parameter("q", q)
                parameter("page", page)
                // Asks for at least 30 items because titles are filtered locally afterwards.
                parameter("pageSize", pageSize.coerceAtLeast(30))
            }.body<BooksResponse>()
        }.getOrNull()
        val compatSearched = compatResponse?.let { response ->
            val matching = response.items.filter { titleMatches(it, q) }
            response.copy(items = matching.distinctBy { it.id })
        }
        if (compatSearched != null && compatSearched.items.isNotEmpty()) {
            pageCache[cacheKey] = compatSearched
            return compatSearched
        }

        // Last resort; hasMore is always false here.
        val categoryResults = loadCategoryBooks(q, pageSize)
        return BooksResponse(categoryResults, page, pageSize, false).also {
            if (it.items.isNotEmpty()) pageCache[cacheKey] = it
        }
    }

    fun loadBookList(keyword: String): BooksResponse? {
        val cached = readCachedBooks(getNovelBooksCacheKey(keyword))
        var result: BooksResponse? = null
        if (cached != null) {
            result = filterResponse(cached)
        }
        if (result != null) {
            // The memory cache is keyed by the raw keyword, while the stored copy uses
            // getNovelBooksCacheKey.
            bookCache[keyword] = result
            return result
        }
        return null
    }

    fun coverQualityScore(book: BookSummary): Int {
        val url = book.coverUrl?.trim().orEmpty()
        // A blank URL always ranks below any non-blank one; even a placeholder URL keeps at least
        // 130-90 = 40.
        if (url.isBlank()) return if (book.id > 0) -20 else -100
        val w = book.localCoverWidth.coerceAtLeast(0)
        val h = book.localCoverHeight.coerceAtLeast(0)
        if (book.localCoverCached && w > 0 && h > 0) {
            // Long keeps the area from overflowing Int on very large dimensions.
            val area = w.toLong() * h.toLong()
            val shorter = minOf(w, h)
            val tier = when {
                area >= 1_000_000L && shorter >= 600 -> 4
                area >= 500_000L && shorter >= 400 -> 3
                area >= 150_000L && shorter >= 220 -> 2
                else -> 1
            }
            // A locally cached cover with known size always outranks any URL-only score. The URL
            // heuristics top out at 138+12+8+14+6+30 = 208. For example, 1200x900 has area
            // 1,080,000 and a shorter side of 900, giving tier 4, which scores 4,000,000.
            return tier * 1_000_000
        }

        val lower = url.lowercase()
        var score = if (book.id > 0) 138 else 130
        if (lower.contains("/api/image") || lower.contains("/image/")) score += 12
        if (lower.startsWith("https://")) score += 8
        if (lower.contains("r2") || lower.contains("raw/") || lower.contains("master/") || lower.contains("original")) score += 14
        if (Regex("""\.(jpg|jpeg|png|webp)(\?|${'$'})""").containsMatchIn(lower)) score += 6
        // Takes the first common pixel size not touching another digit, so "12000" or "4800" never
        // match.
        val edge = Regex("""(?:^|[^\d])(240|300|360|480|500|600|720|800|960|1080|1200)(?:[^\d]|${'$'})""")
            .findAll(lower)
            .mapNotNull { it.groupValues.getOrNull(1)?.toIntOrNull() }
            .firstOrNull()
        // The bonus is edge / 40, capped at 30: a 1080 in the URL adds 27 and a 1200 adds 30.
        if (edge != null) score += (edge / 40).coerceAtMost(30)
        val looksLikeDefault = listOf("default", "placeholder", "nocover", "no-cover").any { lower.contains(it) }
        if (looksLikeDefault) score -= 90
        return score
    }

}
