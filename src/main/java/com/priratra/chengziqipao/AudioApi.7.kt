package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import unnamed.AppContextHolder
import unnamed.CacheSupport
import unnamed.PreferenceStore
import unnamed.appJson
import unnamed.cacheKey
import unnamed.normalizeApiBase

/**
 * Holds the listen config, system info and book index in memory after the first successful load,
 * for the life of this instance.
 */
class AudioApi(
    private val preferences: PreferenceStore,
    private val httpClient: HttpClient,
) {
    private var listenConfig: ListenConfig? = null
    private var systemInfo: SystemInfoResponse? = null
    private var localBookIndex: LocalBookIndex? = null

    suspend fun fetchListenConfig(forceRefresh: Boolean): ListenConfig {
        if (!forceRefresh) {
            // The in-memory copy wins over the stored one; a stored copy that fails to decode
            // falls through to the network.
            listenConfig?.let { return it }
            val cached = preferences.readPreference(LISTEN_CONFIG_CACHE_KEY)
            if (cached != null) {
                val decoded = runCatching { appJson.decodeFromString<ListenConfig>(cached) }.getOrNull()
                if (decoded != null) {
                    listenConfig = decoded
                    return decoded
                }
            }
        }
        // Network and decoding errors propagate to the caller; only the stored-copy write below is
        // allowed to fail silently.
        val fresh = appJson.decodeFromString<ListenConfig>(httpClient.get(LISTEN_CONFIG_URL).bodyAsText())
        listenConfig = fresh
        runCatching {
            preferences.writePreference(LISTEN_CONFIG_CACHE_KEY, appJson.encodeToString(fresh))
        }
        return fresh
    }

    suspend fun fetchHomeConfig(configUrl: String): HomeConfig {
        val response = httpClient.get(configUrl)
        val raw = response.bodyAsText()
        val trimmed = raw.trim()
        // Leading whitespace is ignored only for the HTML check; the untrimmed body is what gets
        // decoded.
        if (!trimmed.startsWith("<")) {
            return appJson.decodeFromString(raw)
        }
        // An HTML page is returned instead of JSON: follow the link it points to
        val redirectUrl = Regex("href=\"([^\"]+)\"")
            .find(raw)
            ?.groupValues
            ?.getOrNull(1)
            ?.replace("&amp;", "&")
        // With no link to follow, the HTML body is decoded as JSON and that error reaches the
        // caller.
        if (redirectUrl.isNullOrBlank()) {
            return appJson.decodeFromString(raw)
        }
        // Follows only the first href, one hop, without checking the new response for HTML again.
        return httpClient.get(redirectUrl).bodyAsText().let { appJson.decodeFromString(it) }
    }

    suspend fun fetchSystemInfo(): SystemInfoResponse {
        systemInfo?.let { return it }
        // Only a successful response is kept, so a failed call is retried next time.
        return httpClient.get("${AppContextHolder.apiBaseUrl()}/api/system/info").body<SystemInfoResponse>()
            .also { systemInfo = it }
    }

    fun loadLocalBookIndex(): LocalBookIndex {
        localBookIndex?.let { return it }
        val loaded = preferences.readPreference(NOVEL_BOOK_INDEX_KEY)?.let { cached ->
            runCatching { appJson.decodeFromString<LocalBookIndex>(cached) }.getOrNull()
        }
        // A stored index with another version is not discarded: its records go through the
        // normalization below.
        if (loaded != null && loaded.version == LOCAL_BOOK_INDEX_SCHEMA_VERSION) {
            localBookIndex = loaded
            return loaded
        }
        val seenAt = CacheSupport.now()
        var migratedRecords: List<LocalBookRecord> = loaded?.records ?: emptyList()
        // Nothing indexed yet: build the records from the older book pool cache
        if (migratedRecords.isEmpty()) {
            val poolBooks = preferences.readPreference(NOVEL_BOOK_POOL_CACHE_KEY)?.let { cached ->
                runCatching { appJson.decodeFromString<List<BookSummary>>(cached) }.getOrNull()
            } ?: emptyList()
            migratedRecords = poolBooks.map { summary ->
                LocalBookRecord(
                    summary,
                    bookIdentityKeys(summary),
                    seenAt,
                    seenAt,
                    summary.localCoverWidth,
                    summary.localCoverHeight,
                    summary.localCoverBytes,
                    summary.localCoverCached,
                )
            }
        }
        // Drops records without a title, or with neither a positive id nor a source URL.
        val records = migratedRecords
            .filter { record ->
                record.book.title.isNotBlank() &&
                    (record.book.id > 0 || !record.book.sourceUrl.isNullOrBlank())
            }
            .map { record ->
                val detailApiBase = normalizeApiBase(record.book.localDetailApiBase)
                    ?: AppContextHolder.defaultDetailApiBase().trimEnd('/')
                val book = record.book.copy(localDetailApiBase = detailApiBase)
                record.copy(book = book, keys = record.keys + bookIdentityKeys(book))
            }
            .groupBy { getBookGroupKey(it.book) }
            .values
            .map { group ->
                // Keep the most recent record of each book and merge the keys of all duplicates
                val latest = group.maxByOrNull { it.updatedAtMillis }!!
                latest.copy(keys = group.flatMap { it.keys }.toSet())
            }
        val normalized = LocalBookIndex(
            version = LOCAL_BOOK_INDEX_SCHEMA_VERSION,
            records = records,
        )
        // Kept in memory even if persisting fails, so this run does not redo the migration.
        localBookIndex = normalized
        runCatching {
            preferences.writePreference(NOVEL_BOOK_INDEX_KEY, appJson.encodeToString(normalized))
        }
        return normalized
    }

    /**
     * Keys use String.hashCode, so two different inputs can share an entry; changing the prefix
     * orphans old entries.
     */
    fun getAudioBooksCacheKey(gender: String): String = "audio_books_cache_v2_${gender.hashCode()}"

    fun getBookGroupKey(summary: BookSummary): String = summary.cacheKey()

    fun getNovelApiCacheKey(url: String): String = "novel_api_cache_v3_${url.hashCode()}"

    fun getNovelBooksCacheKey(filter: String): String = "novel_books_cache_v3_${filter.hashCode()}"

    fun getNovelDetailCacheKey(summary: BookSummary): String =
        "novel_detail_cache_v4_${novelSourceKey(summary).hashCode()}_${summary.id}"

    companion object {
        /**
         * Raising this makes the next load renormalize and rewrite every stored index.
         */
        private const val LOCAL_BOOK_INDEX_SCHEMA_VERSION = 4
        private const val LISTEN_CONFIG_CACHE_KEY = "listen_config_cache_v2"
        private const val LISTEN_CONFIG_URL =
            "https://gitee.com/example-owner/example-repo/raw/master/listen_config.json"
        private const val NOVEL_BOOK_INDEX_KEY = "novel_book_index_v3"
        private const val NOVEL_BOOK_POOL_CACHE_KEY = "novel_book_pool_cache_v2"
    }
}
