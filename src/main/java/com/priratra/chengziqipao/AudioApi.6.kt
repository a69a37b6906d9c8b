package com.priratra.chengziqipao

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class AudioApi(
    private val httpClient: HttpClient,
    private val cacheStore: LaunchPreferences
) {

    private companion object

    private var homeConfig: HomeConfig? = null

    private var banners: List<HomeBanner>? = null

    private val bookCache = LinkedHashMap<String, BooksResponse>()

    private val booksCache = LinkedHashMap<String, BooksResponse>()

    private var registryTick = 0L

    suspend fun refreshBook2(
        book: BookSummary
    ): RefreshHint {
        var lastError: String? = null
        baseUrls(apiBase(book)).forEach { base ->
            val url = "$base/api/books/${book.id}/refresh"
            val result = runCatching { httpClient.get(url) }
            result.exceptionOrNull()?.let { e ->
                lastError = e.message ?: e::class.simpleName
            }
            // A request that threw moves on to the next base, keeping its message as the last
            // error.
            val response = result.getOrNull() ?: return@forEach
            val text = runCatching { response.bodyAsText() }.getOrDefault("")
            if (response.status.isSuccess()) {
                val returnedTitle = extractJsonField(text, "title")
                // A missing or blank title counts as a match. Otherwise a title mismatch falls
                // through and the next base URL is tried.
                if (returnedTitle.isNullOrBlank() || normalizeTitle(returnedTitle) == normalizeTitle(book.title)) {
                    return RefreshHint(
                        ok = true,
                        title = returnedTitle,
                        lastError = null
                    )
                }
                lastError = "Refresh returned another book: expected=${book.title} actual=$returnedTitle"
            } else {
                lastError =
                    "Refresh failed: ${response.status} url=${url} body=${text.take(180)}"
            }
        }
        // Reached only when every base failed or returned another book. The error comes from the
        // last attempt, or is null when there were no bases.
        return RefreshHint(
            ok = false,
            title = null,
            lastError = lastError
        )
    }

    fun buildStartupSnapshot(): BookstoreStartupSnapshot {
        val config = getHomeConfig()
        val books = categories.mapNotNull { category ->
            val key = booksQueryKey(
                1,
                30,
                if (category == "recommend") null else category,
                if (category == "recommend") category else null,
                null
            )
            // The in-memory cache is checked before the persisted one. A category with no cached
            // books is left out of the map.
            val response = bookCache[key] ?: readCachedBooks(getNovelBooksCacheKey(key))
            enrichBooks(response?.items ?: emptyList()).takeIf { it.isNotEmpty() }?.let { category to it }
        }.toMap()
        val apiBooks = (config?.tabs ?: emptyList()).flatMap { it.sections }.mapNotNull { section ->
            sectionTitle(section).takeIf { it.isNotBlank() }?.let { relative ->
                val absolute = absoluteUrl(relative)
                val response = booksCache[absolute] ?: readCachedBooks(getNovelApiCacheKey(absolute))
                response?.items?.takeIf { it.isNotEmpty() }?.let { section.id to enrichBooks(it) }
            }
        }.toMap()
        // Each snapshot gets a new, larger tick than the one before it.
        registryTick += 1L
        return BookstoreStartupSnapshot(
            homeConfig = config,
            libraryBooks = books,
            apiBooks = apiBooks,
            registryTick = registryTick
        )
    }

    private fun withDetailApiBase(
        cache: BooksResponse,
        detailApiBase: String
    ): BooksResponse {
        // Each book keeps its own host when one can be parsed. Otherwise it uses the host of
        // detailApiBase, then the global base without a trailing slash.
        val globalBase = hostOf(detailApiBase) ?: AppContextHolder.novelBaseUrl.trimEnd('/')
        return cache.copy(items = cache.items.map { book ->
            book.copy(localDetailApiBase = hostOf(book.localDetailApiBase) ?: globalBase)
        })
    }

    private var systemInfo: SystemInfoResponse? = null

    val state = preferences

    private fun enrichBooks(items: List<BookSummary>): List<BookSummary> {
        // displayOrder is reset to 0 first, so computeDisplayOrder always sees the same starting
        // value.
        return items.map { it.copy(displayOrder = 0) }
            .map { it.copy(displayOrder = computeDisplayOrder(it)) }
            .distinctSortedSummaries()
    }

    suspend fun loadBanners(
        refresh: Boolean
    ): List<HomeBanner> {
        if (!refresh) {
            banners?.let { return it }
        }

        val loaded = runCatching {
            val response = httpClient.get("https://config.example/image/home_banner.json")
            json.decodeFromString<HomeBannerSource>(response.bodyAsText()).home
        }.getOrNull().orEmpty()

        // An empty result, including one from a failed request, is never cached, so the next call
        // fetches again.
        return loaded.also { result ->
            if (result.isNotEmpty()) {
                banners = result
            }
        }
    }

    suspend fun loadHomeConfig(refresh: Boolean): HomeConfig {
        if (!refresh) {
            getHomeConfig()?.let { return it }
        }
        return fetchHomeConfig("https://config.example/app_home_config.json").also { config ->
            homeConfig = config
            // A failed cache write is ignored. The in-memory config has already been updated.
            runCatching {
                cacheStore.writePreference("home_config_cache_v2", json.encodeToString(config))
            }
        }
    }

    private fun tagsFor(book: BookSummary): Set<String> {
        // Yields at most one tag. For example, " Fantasy " becomes "category:fantasy".
        return buildSet {
            book.categoryName
                ?.trim()
                ?.takeIf { it.isNotBlank() }
                ?.lowercase()
                ?.let { add("category:$it") }
        }
    }

    // True when the text is non-blank and contains none of the known placeholder/error phrases.
    private fun isPlaceholderText(text: String): Boolean {
        val normalized = text.trim()
        if (normalized.isBlank()) {
            return false
        }
        val placeholders = listOf(
            "本章内容为空",
            "正文正在准备",
            "章节内容暂未加载成功",
            "本章内容加载失败",
            "加载失败",
            "请求失败",
            "内容获取失败"
        )
        return placeholders.none { normalized.contains(it, ignoreCase = true) }
    }

    private fun novelDetailCacheKey(bookId: Int): String = "novel_detail_cache_v3_$bookId"

}
