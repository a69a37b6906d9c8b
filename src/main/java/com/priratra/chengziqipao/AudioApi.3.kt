package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.util.Locale
import unnamed.CacheStore
import unnamed.EpisodeResolveException
import unnamed.apiBase
import unnamed.appJson
import unnamed.currentApiBase
import unnamed.hostOf
import unnamed.isSameBook
import unnamed.sortEpisodes

class AudioApi(
    private val client: HttpClient,
    private val cacheStore: CacheStore
) {
    private companion object

    private var cachedBooks: List<BookSummary>? = null
    private var homeConfig: HomeConfig? = null
    private var snapshotRevision: Long = 0

    suspend fun fetchBookDetailAt(detailUrl: String, summary: BookSummary, base: String): BookDetail {
        val getResponse = client.get(detailUrl)
        // The body is read before the status check so the error can include up to 180 characters
        // of it; an unreadable body becomes "".
        val bodyStr = runCatching { getResponse.bodyAsText() }.getOrDefault("")
        if (!getResponse.status.isSuccess()) {
            error("Book detail request failed: ${getResponse.status} url=$detailUrl body=${bodyStr.take(180)}")
        }
        val parsed = appJson().decodeFromString<BookDetail>(bodyStr)
        val detail = parsed.copy(
            episodes = sortEpisodes(parsed.episodes),
            sourceUrl = hostOf(base)
        )
        // A blank title or a detail that fails isSameBook is thrown as an error, so
        // fetchBookDetail moves on to the next base rather than returning the wrong book.
        if (detail.title.isBlank() || !isSameBook(detail, summary)) {
            error("Mismatched book detail response url=$detailUrl expected=${summary.id}/${summary.title} actual=${detail.id}/${detail.title}")
        }
        return detail
    }

    fun readCachedBooks(key: String): BooksResponse? {
        val raw = cacheStore.get(key) ?: return null
        return try {
            appJson().decodeFromString<BooksResponse>(raw)
        } catch (_: Throwable) { null }
    }

    suspend fun fetchBookDetail(summary: BookSummary): BookDetail {
        val candidates = baseUrls(apiBase(summary))
        var lastErr: Throwable? = null
        // Bases are tried in order and the first good detail wins; earlier errors are dropped, and
        // only the last one is rethrown.
        for (base in candidates) {
            val detailUrl = "$base/api/books/${summary.id}"
            try {
                return fetchBookDetailAt(detailUrl, summary, base)
            } catch (err: Throwable) {
                lastErr = err
            }
        }
        // With no candidate bases, lastErr stays null and this generic exception is thrown
        // instead.
        throw lastErr ?: IllegalStateException("Book detail request failed: id=${summary.id}")
    }

    fun searchBooks(query: String): List<BookSummary> {
        // The literal "recommend" is served only from local books (up to 160); other queries try
        // one remote page of 30 and fall back to up to 60 local matches.
        val isRecommend = query == "recommend"
        val local = getFilteredBooks(if (isRecommend) 160 else 60, if (!isRecommend) query else null)
        if (isRecommend) return local
        val remote = fetchBooksPage(pageSize = 30, query = query)?.items ?: emptyList()
        return remote.ifEmpty { local }
    }

    fun withEnrichedBooks(snapshot: BookstoreStartupSnapshot): BookstoreStartupSnapshot {
        return snapshot.copy(
            tabBooks = snapshot.tabBooks.mapValues { enrichBooks(it.value) },
            sectionBooks = snapshot.sectionBooks.mapValues { enrichBooks(it.value) },
            revision = ++snapshotRevision
        )
    }

    fun getCachedBooks(): List<BookSummary>? = cachedBooks

    suspend fun resolveEpisode(episodeId: Int, refresh: Boolean): ResolvedMedia {
        val base = currentApiBase()
        val url = if (refresh) {
            "$base/api/episodes/$episodeId/resolve?refresh=true"
        } else {
            "$base/api/episodes/$episodeId/resolve"
        }
        val response = client.get(url)
        if (!response.status.isSuccess()) {
            val diagnosticId = response.headers["x-diagnostic-id"]
            val body = runCatching { response.bodyAsText() }.getOrDefault("")
            println("[AudioApi] resolveEpisode failed: id=$episodeId status=${response.status.value} diagnosticId=$diagnosticId body=$body")
            throw EpisodeResolveException(response.status.value, diagnosticId)
        }
        val media = response.body<ResolvedMedia>()
        if (media.mediaUrl.isBlank()) {
            println("[AudioApi] resolveEpisode returned empty mediaUrl: id=$episodeId")
        }
        if (media.mediaUrl.isBlank()) error("Episode media URL is empty")
        return media
    }

    fun getHomeConfig(): HomeConfig? {
        var config = homeConfig
        if (config == null) {
            val raw = cacheStore.get("home_config_cache_v2")
            config = raw?.let { runCatching { appJson().decodeFromString<HomeConfig>(it) }.getOrNull() }
            // Only a successfully decoded config is kept, so a missing or corrupt entry is read
            // again on the next call.
            if (config != null) homeConfig = config
        }
        return config
    }

    suspend fun saveBooksResponse(key: String, response: BooksResponse, merge: Boolean, tags: Set<String>) {
        // An empty page writes nothing and merges nothing, so the previously cached page for this
        // key is kept.
        if (response.items.isEmpty()) return
        // A failed cache write is ignored, and merging still runs.
        runCatching { cacheStore.put(key, appJson().encodeToString(response)) }
        if (merge) mergeBooks(response.items, tags)
    }

    // Filters the local book index by category, tab and query tags.
    fun getLocalBooks(limit: Int, category: String?, tab: String?, query: String?): List<BookSummary> {
        val tags = buildSet {
            category?.trim()?.takeIf { it.isNotBlank() }?.let { add("category:" + it.lowercase(Locale.ROOT)) }
            tab?.trim()?.takeIf { it.isNotBlank() }?.let { add("tab:" + it.lowercase(Locale.ROOT)) }
            query?.trim()?.takeIf { it.isNotBlank() }?.let { addAll(extractTags(normalizeQuery(it))) }
        }
        // Duplicates are removed and the list sorted before the limit is applied.
        return distinctSortedSummaries(
            loadLocalBookIndex().records.asSequence()
                .filter { matchesAnyTag(tags, it) }
                .map(::toSummary)
                .toList()
        ).take(limit)
    }
}
