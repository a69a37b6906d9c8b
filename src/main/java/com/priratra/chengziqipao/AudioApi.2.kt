package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import kotlinx.coroutines.delay
import unnamed.c34
import unnamed.currentTimeMillis
import unnamed.kk3
import unnamed.matchesBook
import unnamed.nk3

class AudioApi {

    companion object {
        @JvmField
        val VERSION: Int
    }

    var books: List<*>?
    var homeConfig: HomeConfig?
    var listenConfig: ListenConfig?
    var systemInfo: SystemInfoResponse?
    var localBookIndex: LocalBookIndex?
    var lastUpdated: Long
    val httpClient: HttpClient
    val serializer: c34
    val booksCache: MutableMap<String, BooksResponse>
    val cacheById: MutableMap<String, Any?>
    val cacheByBook: MutableMap<String, Any?>
    val pathBooksCache: MutableMap<String, BooksResponse>
    val cacheByUrl: MutableMap<String, Any?>
    val lock: nk3
    val indexLock: nk3
    val state: kk3
    val pageSize: Int

    /**
     * Collects the api paths referenced by the home configuration and warms the caches for them,
     * followed by the fixed list of tabs and categories, pausing [delayMs] between requests.
     */
    suspend fun prefetchHomeContent(limit: Int, delayMs: Long) {
        // If the home config fails to load, no paths are collected, but the fixed tabs and
        // categories below are still fetched.
        val config = runCatching { fetchHomeConfig(true) }.getOrNull()
        val paths = ArrayList<String>()
        for (tab in config?.tabs ?: emptyList()) {
            paths.addAll(buildList {
                for (item in tab.primaryNav?.items ?: emptyList()) {
                    item.apiPath.takeIf { !it.isBlank() }?.let { add(it) }
                }
                for (item in tab.secondaryNav?.items ?: emptyList()) {
                    item.apiPath.takeIf { !it.isBlank() }?.let { add(it) }
                }
                for (section in tab.sections) {
                    section.apiPath.takeIf { !it.isBlank() }?.let { add(it) }
                    section.moreApiPath.takeIf { !it.isBlank() }?.let { add(it) }
                    for (sectionTab in section.tabs) {
                        sectionTab.apiPath.takeIf { !it.isBlank() }?.let { add(it) }
                    }
                    // Paged sections: at most three pages starting from the first page.
                    if (section.paged && !section.pageApiTemplate.isBlank()) {
                        val firstPage = section.startPage.coerceAtLeast(1)
                        // Fetches at most three pages, starting no lower than page 1. For example,
                        // startPage 0 and endPage 10 give pages 1..3, and an endPage below the
                        // first page gives only the first page.
                        val lastPage = section.endPage.coerceAtLeast(firstPage).coerceAtMost(firstPage + 2)
                        for (page in firstPage..lastPage) {
                            add(section.pageApiTemplate.replace("{page}", page.toString()))
                        }
                    }
                }
            })
        }
        // Paths repeated across tabs are fetched once, and a negative limit fetches none.
        for (path in paths.distinct().take(limit.coerceAtLeast(0))) {
            // A failed path does not stop the loop, and the delay still follows it.
            runCatching { fetchBooksByPath(path, true) }
            delay(delayMs)
        }
        // "recommend" is requested as a tab and every other key as a category.
        for (key in listOf("recommend", "new", "male", "female", "fiction", "danmei", "finished")) {
            runCatching {
                if (key == "recommend") {
                    fetchBooks(pageSize = 50, tab = key, force = true)
                } else {
                    fetchBooks(pageSize = 50, category = key, force = true)
                }
            }
            delay(delayMs)
        }
    }

    /**
     * Refetches a detail that lists only a few chapters, at most once every 12 hours per book.
     */
    suspend fun refreshSparseDetail(summary: BookSummary, detail: BookDetail): BookDetail {
        // Only details that report chapters but list two or fewer of them are refreshed.
        if (detail.chapterCount <= 0 || detail.chapters.size > 2) {
            return detail
        }
        val key = detailRefreshKey(summary)
        val lastRefresh = Prefs.getString(key)?.toLongOrNull() ?: 0L
        val now = currentTimeMillis()
        // 43200000 ms is 12 hours.
        if (now - lastRefresh < 43200000L) {
            return detail
        }
        // The timestamp is saved before fetching, so a failed or rejected fetch still waits the
        // full 12 hours before retrying.
        Prefs.putString(key, now.toString())
        val fresh = runCatching { fetchBookDetail(summary) }.getOrNull()
        if (fresh != null) {
            // A fresh result replaces the old detail only if it lists chapters and matches the
            // summary; otherwise the old detail is kept.
            return fresh.takeIf { it.chapters.isNotEmpty() && matchesBook(it, summary) } ?: detail
        }
        return detail
    }

    fun cachedBooks(page: Int, pageSize: Int, category: String?, tab: String?, keyword: String?): BooksResponse? {
        val key = booksCacheKey(page, pageSize, category, tab, keyword)
        val response = booksCache[key] ?: loadPersistedBooks(key)
        return response?.let { prepareResponse(it) }
    }

    fun queryTags(category: String?, tab: String?): Set<String> = buildSet {
        category?.trim()?.takeIf { !it.isBlank() }?.let {
            add("category:" + it.lowercase())
        }
        tab?.trim()?.takeIf { !it.isBlank() }?.let {
            add("tab:" + it.lowercase())
        }
    }

    /**
     * The key match ignores case, and the value is lowercased, so "?Category=Male" yields
     * "category:male", the same form as queryTags.
     */
    fun apiTags(apiPath: String): Set<String> = buildSet {
        add("api:$apiPath")
        val ignoreCase = RegexOption.IGNORE_CASE
        Regex("[?&]category=([^&#]+)", ignoreCase).find(apiPath)?.groupValues?.getOrNull(1)
            ?.takeIf { !it.isBlank() }
            ?.let { add("category:" + it.lowercase()) }
        Regex("[?&]tab=([^&#]+)", ignoreCase).find(apiPath)?.groupValues?.getOrNull(1)
            ?.takeIf { !it.isBlank() }
            ?.let { add("tab:" + it.lowercase()) }
    }

    fun cachedPathBooks(path: String): BooksResponse? {
        val key = normalizePath(path)
        val response = pathBooksCache[key]
            ?: loadPersistedPathBooks(pathStorageKey(key))?.also { pathBooksCache[key] = it }
        return response?.let { prepareResponse(it) }
    }
}
