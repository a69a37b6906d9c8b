/*
 * Exposes methods a WebView page calls through JavaScript to open a book, start listening, set the
 * page-turn effect and fetch a book's details or cover. Each exposed call is posted to the UI
 * thread. From there it either hands a parsed book to the onOpenBook callback, or launches a
 * coroutine that reads chapters and intros from caches or the crawler on Dispatchers.IO. The
 * coroutine then answers the page by calling the window function whose name the page passed as
 * requestId. Title, cover and intro are kept in the "welfare_books" preferences keyed by book URL,
 * and chapter lists in ChapterCache, so later requests can skip the network. Book JSON is read
 * loosely: each field is looked up under several alias keys, top level first, then inside a nested
 * "book" object.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URI
import org.json.JSONArray
import org.json.JSONObject

/**
 * 供网页通过 JS 调用的 Bridge：打开书籍、听书、获取书籍详情与封面。
 */
class WelfareJsBridge(
    private val webView: WebView,
    private val setSubPageFlag: (Boolean) -> Unit,
    private val onOpenBook: (String, String, String) -> Unit
) {
    // The shown page's lifecycle; a page that is only preloaded has none yet.
    private val lifecycleScope: CoroutineScope
        get() = webView.findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()

    /**
     * JavaScript interface calls arrive on a WebView background thread, so the work is posted to
     * the UI thread, where Toasts and the onOpenBook callback run.
     */
    @JavascriptInterface
    fun openRead(bookJson: String) {
        Log.i("WelfareJsBridge", "========== openRead 被调用 ==========")
        Log.i("WelfareJsBridge", "bookJson: $bookJson")
        webView.post {
            openBookFromJson(bookJson)
        }
    }

    /**
     * Chapters come as a separate JSON string; startIndex is only used when no saved progress
     * matches one of the chapters.
     */
    @JavascriptInterface
    fun openListen(bookJson: String, chaptersJson: String, startIndex: Int) {
        webView.post {
            startListen(bookJson, startIndex, chaptersJson)
        }
    }

    /**
     * Nothing is returned here; the result reaches window[requestId] later as one quoted JSON
     * string holding intro, description and chapters.
     */
    @JavascriptInterface
    fun getNovelDetailAsync(source: String, requestId: String) {
        webView.post {
            loadNovelDetail(requestId, source)
        }
    }

    /**
     * The reply is window[requestId](source, coverUrl), echoing the raw source so the page can
     * tell which request a reply belongs to.
     */
    @JavascriptInterface
    fun fetchCoverAsync(source: String, requestId: String) {
        webView.post {
            loadCover(requestId, source)
        }
    }

    /**
     * Unlike the other entry points, this invokes the callback directly on the JavaScript bridge
     * thread without posting.
     */
    @JavascriptInterface
    fun setSubPageFlag(isSub: Boolean) {
        setSubPageFlag.invoke(isSub)
    }

    @JavascriptInterface
    fun setPageEffect(effect: String) {
        // Matching ignores case, so "slide" is stored as "SLIDE"; any unknown value such as "fade"
        // becomes "COVER", so only one of the five names is ever stored.
        val normalized = when (effect.uppercase()) {
            "COVER" -> "COVER"
            "SLIDE" -> "SLIDE"
            "CURL" -> "CURL"
            "GOOGLE_CURL" -> "GOOGLE_CURL"
            "SCROLL" -> "SCROLL"
            else -> "COVER"
        }
        webView.context.getSharedPreferences("app_reader_effect", Context.MODE_PRIVATE)
            ?.edit()
            ?.putString("cached_page_effect", normalized)
            ?.apply()
    }

    /**
     * The synchronous search always answers with an empty JSON array string.
     */
    @JavascriptInterface
    fun searchNovel(query: String): String = "[]"

    /**
     * The asynchronous search likewise replies with an empty list through the requestId callback.
     */
    @JavascriptInterface
    fun searchNovelAsync(query: String, requestId: String) {
        webView.post {
            replyEmptySearch(requestId)
        }
    }

    /**
     * After parseBookMeta, title and author are never blank (they default to "未知"), url and
     * coverUrl are normalized or empty, and description may be empty.
     */
    private data class WelfareBookMeta(
        val title: String,
        val url: String,
        val coverUrl: String,
        val author: String,
        val description: String
    )

    /**
     * coverUrl is nullable here, but openBookFromJson always fills it from the parsed meta.
     */
    private data class BookEntry(
        val title: String,
        val url: String,
        val coverUrl: String?,
        val author: String,
        val sourceApp: String
    )

    // What the page told of a book, by its URL; the intro doubles as the detail cache's intro.
    private fun books() = webView.context.getSharedPreferences("welfare_books", Context.MODE_PRIVATE)

    /**
     * Title and cover are overwritten on every save; the intro is only written for a non-blank
     * description, so a later call without one keeps the earlier intro.
     */
    private fun saveBook(url: String, title: String, coverUrl: String, description: String) {
        books().edit().putString("title_$url", title).putString("cover_$url", coverUrl).apply()
        if (description.isNotBlank()) saveBookSource(url, intro = description)
    }

    private fun saveBookSource(url: String, intro: String) {
        books().edit().putString("intro_$url", intro).apply()
    }

    /**
     * A missing key yields "", so callers test isNotBlank rather than null.
     */
    private fun loadBookIntro(url: String): String = books().getString("intro_$url", null).orEmpty()

    // The listen engine already holds this book at this chapter, so it is not restarted.
    private fun isPageReady(actions: ActionsHolder): Boolean {
        // All three conditions must hold: loaded, same book id (the URL hash) and same chapter
        // index; any mismatch makes startListen open the reader again.
        val state = VoiceSettingsHolder.settings
        return state.isLoaded && state.summary?.id == actions.book().id && state.index == actions.index()
    }

    /**
     * Only logs; currentPage is shown one-based.
     */
    private fun showInfo(bookUrl: String, bookName: String, coverUrl: String, description: String, chapterName: String, chapterUrl: String?, currentPage: Int) {
        Log.i("WelfareJsBridge", "听书: $bookName ($bookUrl) $chapterName ($chapterUrl) 第${currentPage + 1}页, 封面 $coverUrl, 简介 ${description.take(20)}")
    }

    private fun replyEmptySearch(requestId: String) {
        // requestId is spliced into script text, so only a plain JavaScript identifier passes,
        // e.g. "cb_1"; "a.b" or "x()" is dropped with no reply.
        val safeId = requestId.takeIf { it.matches(Regex("[A-Za-z_$][A-Za-z0-9_$]*")) } ?: return
        // The guard skips the call when the page has defined no such function.
        webView.evaluateJavascript("javascript:if(window.$safeId) { window.$safeId('[]'); }", null)
    }

    private fun openBookFromJson(bookJson: String) {
        try {
            // Malformed JSON throws here and ends in the catch below as a Toast.
            val meta = parseBookMeta(bookJson)
            Log.i("WelfareJsBridge", "解析后的元数据 - title: ${meta.title}, url: ${meta.url}")

            val bookEntry = BookEntry(
                title = meta.title,
                url = meta.url,
                coverUrl = meta.coverUrl,
                author = meta.author,
                sourceApp = "网页端"
            )

            // parseBookMeta gives "" when no URL key held a usable value, e.g. for {"title":"x"}.
            if (bookEntry.url.isBlank()) {
                Log.e("WelfareJsBridge", "书籍 URL 为空，无法打开")
                Toast.makeText(webView.context, "无法获取书籍地址", Toast.LENGTH_SHORT).show()
                return
            }

            // Saved before the callback, so the intro is already cached when the opened book page
            // asks for details.
            saveBook(bookEntry.url, bookEntry.title, bookEntry.coverUrl ?: "", meta.description)
            Log.i("WelfareJsBridge", "调用 onOpenBook 回调")
            onOpenBook(bookEntry.url, bookEntry.title, bookEntry.coverUrl ?: "")
            Log.i("WelfareJsBridge", "onOpenBook 回调执行完成")
        } catch (e: Exception) {
            Log.e("WelfareJsBridge", "openRead parse error", e)
            Toast.makeText(webView.context, "打开书籍失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadCover(requestId: String, source: String) {
        val safeId = requestId.takeIf { it.matches(Regex("[A-Za-z_$][A-Za-z0-9_$]*")) } ?: return
        // A relative source is resolved against the WebView's current URL.
        val url = normalizeUrl(source)
        lifecycleScope.launch {
            // The crawler runs on the IO pool; the script call below resumes on the scope's main
            // dispatcher, as evaluateJavascript requires.
            val coverUrl = withContext(Dispatchers.IO) {
                NovelCrawler.fetchCoverUrl(url)
            }
            webView.evaluateJavascript(
                "javascript:if(window.$safeId) { window.$safeId(${JSONObject.quote(source)}, ${JSONObject.quote(coverUrl)}); }",
                null
            )
        }
    }

    private fun loadNovelDetail(requestId: String, source: String) {
        val safeId = requestId.takeIf { it.matches(Regex("[A-Za-z_$][A-Za-z0-9_$]*")) } ?: return
        val bookUrl = normalizeUrl(source)
        // A blank source is answered at once with empty intro, description and chapters, without
        // starting a coroutine.
        if (bookUrl.isBlank()) {
            val json = JSONObject()
                .put("intro", "")
                .put("description", "")
                .put("chapters", JSONArray())
                .toString()
            // The whole object is quoted, so the page receives a JSON string it must parse, not an
            // object.
            webView.evaluateJavascript("javascript:if(window.$safeId) { window.$safeId(${JSONObject.quote(json)}); }", null)
            return
        }
        lifecycleScope.launch {
            val detail: Pair<String, List<ChapterInfo>> = withContext(Dispatchers.IO) {
                val cachedChapters: List<ChapterInfo> = ChapterCache.load(webView.context, bookUrl)
                val cachedIntro = loadBookIntro(bookUrl)
                // The cache is used only when both chapters and intro exist; if either is missing,
                // a full fetch runs and refreshes both.
                if (cachedChapters.isNotEmpty() && cachedIntro.isNotBlank()) {
                    cachedIntro to cachedChapters
                } else {
                    val info = NovelCrawler.fetchNovelDetail(bookUrl)
                    // Empty results are not stored, so a failed fetch leaves the cache untouched
                    // and the next request tries again.
                    if (info.second.isNotEmpty()) {
                        ChapterCache.store(webView.context, bookUrl, info.second)
                    }
                    if (info.first.isNotBlank()) {
                        saveBookSource(bookUrl, intro = info.first)
                    }
                    info
                }
            }
            // intro and description carry the same text, and each chapter's address appears twice,
            // as url and href.
            val json = JSONObject()
                .put("intro", detail.first)
                .put("description", detail.first)
                .put(
                    "chapters",
                    JSONArray().apply {
                        for (chapter in detail.second) {
                            put(
                                JSONObject()
                                    .put("title", chapter.title)
                                    .put("url", chapter.url)
                                    .put("href", chapter.url)
                            )
                        }
                    }
                )
                .toString()
            webView.evaluateJavascript("javascript:if(window.$safeId) { window.$safeId(${JSONObject.quote(json)}); }", null)
        }
    }

    private fun startListen(bookJson: String, startIndex: Int, chaptersJson: String) {
        try {
            val meta = parseBookMeta(bookJson)
            if (meta.url.isBlank()) {
                Toast.makeText(webView.context, "无法获取书籍地址", Toast.LENGTH_SHORT).show()
                return
            }
            // The book is saved before the chapter lookup, so a failed listen start still leaves
            // its title, cover and intro cached.
            saveBook(meta.url, meta.title, meta.coverUrl, meta.description)
            Toast.makeText(webView.context, "正在准备听书...", Toast.LENGTH_SHORT).show()
            // The surrounding try only covers parsing and launching; everything from here on runs
            // later inside the coroutine.
            lifecycleScope.launch {
                val chapters: List<ChapterInfo> = withContext(Dispatchers.IO) {
                    // Lookup order is page-supplied chapters (which replace the cache), then
                    // cache, then crawler.
                    val parsed = getChapters(chaptersJson, meta.url)
                    if (parsed.isNotEmpty()) {
                        ChapterCache.store(webView.context, meta.url, parsed)
                        parsed
                    } else {
                        val cached = ChapterCache.load(webView.context, meta.url)
                        if (cached.isNotEmpty()) {
                            cached
                        } else {
                            val fetched = NovelCrawler.fetchChapterList(meta.url)
                            if (fetched.isNotEmpty()) {
                                ChapterCache.store(webView.context, meta.url, fetched)
                            }
                            fetched
                        }
                    }
                }
                if (chapters.isEmpty()) {
                    Toast.makeText(webView.context, "获取目录失败，暂时无法听书", Toast.LENGTH_SHORT).show()
                    return@launch
                }

                // Episode ids are hashes of chapter URLs and sortOrder is the list position, so
                // the same URLs give the same ids across calls.
                val episodes = chapters.mapIndexed { index, chapter ->
                    Episode(
                        id = chapter.url.hashCode(),
                        title = chapter.title,
                        sourcePageUrl = chapter.url,
                        sortOrder = index
                    )
                }
                // Progress is keyed by the book URL's hash, the same value used as the BookSummary
                // id below.
                val savedState = ChapterContent.loadReaderProgress(meta.url.hashCode())
                val matchedIndex = savedState?.episodeId
                    ?.toInt()
                    ?.let { savedEpisodeId ->
                        episodes.indexOfFirst {
                            // Here id and sourcePageUrl both derive from chapter.url, so either
                            // test picks the same episode.
                            it.id == savedEpisodeId || it.sourcePageUrl?.hashCode() == savedEpisodeId
                        }.takeIf { index -> index >= 0 }
                    }
                // chapters is non-empty here, so lastIndex is at least 0. With no saved match and
                // 10 episodes, startIndex -3 gives 0 and 15 gives 9.
                val safeIndex = (matchedIndex ?: startIndex.coerceAtLeast(0)).coerceIn(0, episodes.lastIndex)
                val episode = episodes[safeIndex]
                // An offset is resumed only when saved progress matched a chapter: scrollHint if
                // positive, else charOffset if above 50. For example, scrollHint 0 with charOffset
                // 30 gives 0, and charOffset 120 gives 120.
                val resumeOffset = if (matchedIndex != null) {
                    savedState?.scrollHint?.toInt()?.takeIf { it > 0 }
                        ?: savedState?.charOffset?.toInt()?.takeIf { it > 50 }
                        ?: 0
                } else {
                    0
                }
                // Chapter text comes from the cache, else from the crawler; fetched text is kept
                // and written back only if ChapterCache.isValid accepts it, and blank text falls
                // back to the book description.
                val content = withContext(Dispatchers.IO) {
                    val sourceUrl = episode.sourcePageUrl.orEmpty()
                    ChapterCache.read(webView.context, meta.url, sourceUrl) ?: run {
                        val fetched = NovelCrawler.fetchChapterContent(sourceUrl)?.takeIf(ChapterCache::isValid)
                        if (fetched != null) {
                            ChapterCache.write(webView.context, meta.url, sourceUrl, fetched)
                        }
                        fetched.orEmpty()
                    }
                }.ifBlank { meta.description }
                // The "未知" author placeholder from parseBookMeta maps back to null, as do a blank
                // description and a blank cover.
                val book = BookSummary(
                    id = meta.url.hashCode(),
                    title = meta.title,
                    author = meta.author.takeIf { it.isNotBlank() && it != "未知" },
                    description = meta.description.takeIf { it.isNotBlank() },
                    coverUrl = meta.coverUrl.takeIf { it.isNotBlank() },
                    sourceUrl = meta.url,
                    type = "reading",
                    source = "welfare"
                )

                val actions = ActionsHolder(
                    book = book,
                    episodes = episodes,
                    initialIndex = safeIndex,
                    contentText = content,
                    pageOffset = resumeOffset
                )
                // If the engine already holds this book at this chapter, the reader is not
                // reopened and no "开始听书" Toast is shown.
                val readerReady = isPageReady(actions)
                if (!readerReady) {
                    ReaderSettings.loadSettings()
                    ReaderSettings.open(
                        book,
                        episodes,
                        safeIndex,
                        content,
                        resumeOffset
                    )
                    Toast.makeText(webView.context, "开始听书", Toast.LENGTH_SHORT).show()
                }
                // The page is resumeOffset / 650, e.g. 1300 gives 2 and is logged as page 3.
                showInfo(
                    bookUrl = meta.url,
                    bookName = meta.title,
                    coverUrl = meta.coverUrl,
                    description = meta.description,
                    chapterName = episode.title,
                    chapterUrl = episode.sourcePageUrl,
                    currentPage = (resumeOffset / 650).coerceAtLeast(0)
                )
            }
        } catch (e: Exception) {
            Log.e("WelfareJsBridge", "openListen parse error", e)
            Toast.makeText(webView.context, "听书启动失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Top-level keys win over the nested "book" object, e.g. {"name":"A","book":{"title":"B"}}
     * gives title "A".
     */
    private fun parseBookMeta(bookJson: String): WelfareBookMeta {
        val json = JSONObject(bookJson)
        val nested = json.optJSONObject("book")
        val title = firstNonBlank(
            json,
            "title", "bookName", "name"
        ).ifBlank {
            firstNonBlank(nested, "title", "bookName", "name")
        }.ifBlank {
            "未知"
        }
        // The URL has no default, so it stays blank when no alias matches, which both callers
        // reject.
        val bookUrl = firstNonBlank(
            json,
            "url", "sourceUrl", "bookUrl", "href"
        ).ifBlank {
            firstNonBlank(nested, "url", "sourceUrl", "bookUrl", "href")
        }
        val coverUrl = firstNonBlank(
            json,
            "cover", "coverUrl", "cover_url", "imageUrl", "image_url", "img", "image", "pic", "poster", "thumb", "thumbnail", "bookCover", "icon"
        ).ifBlank {
            firstNonBlank(nested, "cover", "coverUrl", "cover_url", "imageUrl", "image_url", "img", "image", "pic", "poster", "thumb", "thumbnail", "bookCover", "icon")
        }
        val author = firstNonBlank(
            json,
            "author", "writer"
        ).ifBlank {
            firstNonBlank(nested, "author", "writer")
        }.ifBlank {
            "未知"
        }
        // A "content" key also counts as the description when no earlier alias is set.
        val description = firstNonBlank(
            json,
            "description", "desc", "intro", "summary", "brief", "bookDesc", "bookIntro", "shortIntro", "content", "简介"
        ).ifBlank {
            firstNonBlank(nested, "description", "desc", "intro", "summary", "brief", "bookDesc", "bookIntro", "shortIntro", "content", "简介")
        }
        // Both URLs pass through normalizeUrl, so relative addresses resolve against the WebView's
        // page.
        return WelfareBookMeta(
            title = title,
            url = normalizeUrl(bookUrl),
            coverUrl = normalizeUrl(coverUrl),
            author = author,
            description = description
        )
    }

    /**
     * Keys are tried in order and values are trimmed; the literal text "null" is skipped, e.g.
     * {"title":"null","name":"B"} gives "B".
     */
    private fun firstNonBlank(json: JSONObject?, vararg keys: String): String {
        if (json == null) return ""
        for (key in keys) {
            val value = json.optString(key, "").trim()
            if (value.isNotBlank() && !value.equals("null", ignoreCase = true)) return value
        }
        return ""
    }

    private fun getChapters(chaptersJson: String, fallbackPageUrl: String): List<ChapterInfo> {
        val raw = chaptersJson.trim()
        if (raw.isBlank() || raw.equals("null", ignoreCase = true)) return emptyList()
        return try {
            // Accepts a bare array or an object wrapping one under chapters, list, items or data;
            // any other text yields no chapters.
            val arr = when {
                raw.startsWith("[") -> JSONArray(raw)
                raw.startsWith("{") -> {
                    val obj = JSONObject(raw)
                    obj.optJSONArray("chapters")
                        ?: obj.optJSONArray("list")
                        ?: obj.optJSONArray("items")
                        ?: obj.optJSONArray("data")
                        ?: JSONArray()
                }
                else -> JSONArray()
            }
            // 以去掉锚点后的章节地址去重，保留原顺序
            val chapters = mutableMapOf<String, ChapterInfo>()
            // Items may be objects with alias keys or plain strings taken as the address.
            for (i in 0 until arr.length()) {
                val item = arr.opt(i)
                val title: String
                val href: String
                if (item is JSONObject) {
                    title = firstNonBlank(item, "title", "name", "chapterName", "chapterTitle")
                        .ifBlank { "第${i + 1}章" }
                    href = firstNonBlank(item, "url", "href", "link", "sourcePageUrl", "chapterUrl", "readUrl")
                } else {
                    title = "第${i + 1}章"
                    href = item?.toString().orEmpty()
                }
                // The fragment is cut off before the duplicate check. mutableMapOf keeps insertion
                // order, so for "c1#a" then "c1#b" one entry remains, at the first one's position
                // but with the second one's title.
                val resolvedUrl = resolveUrl(fallbackPageUrl, href).substringBefore("#")
                if (resolvedUrl.isNotBlank()) {
                    chapters[resolvedUrl] = ChapterInfo(title, resolvedUrl)
                }
            }
            chapters.values.toList()
        } catch (_: Throwable) {
            emptyList()
        }
    }

    private fun resolveUrl(baseUrl: String, url: String): String {
        val raw = url.trim()
        if (raw.isBlank() || raw.equals("null", ignoreCase = true)) return ""
        if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
        if (raw.startsWith("//")) return "https:$raw"
        return try {
            // A blank base falls back to the WebView's current URL.
            val base = baseUrl.ifBlank { webView.url.orEmpty() }
            URI(base).resolve(raw).toString()
        } catch (_: Exception) {
            // If the base cannot be parsed, the WebView's page is tried through normalizeUrl.
            normalizeUrl(raw)
        }
    }

    /**
     * Follows the same rules as resolveUrl, but always resolves against the WebView's current URL,
     * and returns the trimmed input when that resolution throws.
     */
    private fun normalizeUrl(url: String): String {
        val raw = url.trim()
        if (raw.isBlank() || raw.equals("null", ignoreCase = true)) return ""
        if (raw.startsWith("http://") || raw.startsWith("https://")) return raw
        if (raw.startsWith("//")) return "https:$raw"
        return try {
            URI(webView.url.orEmpty()).resolve(raw).toString()
        } catch (_: Exception) {
            raw
        }
    }
}
