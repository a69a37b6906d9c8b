/*
 * Turns a book chapter into readable paragraphs and persists reader progress. fetchChapterContent
 * tries, in order, text already on the episode, the numeric chapter API URL, then every candidate
 * URL (disk cache first, then network), then a freshly fetched book detail via fetchEpisode, and
 * finally a placeholder. Each fetched body goes through cleanContent or normalizeFetched, which
 * either parse JSON, extract an article block from HTML or reflow plain text, and is then gated by
 * isValidBody or isValidContent before it is returned and cached under every candidate URL. The
 * shared client, the lenient json parser and two cache directories keyed by the MD5 of the URL are
 * the only state across calls. Reader controls delegate to ReaderController, and progress is
 * stored as JSON in SharedPreferences keyed by book id.
 */
package unnamed

import android.content.Context
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ReaderProgressState
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.BookSummaryKt.apiBase
import unnamed.BookSummaryKt.hostOf
import unnamed.BookSummaryKt.isSameBook

/**
 * Shared by both HTTP helpers; redirects are followed across http and https, and connect or read
 * timeouts surface as exceptions that every caller wraps in runCatching.
 */
private val client = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(25, TimeUnit.SECONDS)
    .followRedirects(true)
    .followSslRedirects(true)
    .build()

/**
 * Used for the book detail and for generic JSON bodies, so unknown or loosely formatted fields do
 * not fail parsing; progress loading below uses the default Json instead.
 */
private val json = Json { ignoreUnknownKeys = true; isLenient = true }

/** Chapter text of API books and the reader's progress and controls, as one object for its callers. */
object ChapterContent {

/**
 * Matches an episode from a freshly fetched list to the one the reader asked for, returning null
 * when no strong signal agrees. Example: target with id 0, sortOrder 5 and title "第5章" gives a
 * candidate with sortOrder 5 and the same title 900 + 850 + 800 + 350 + 250 points.
 */
fun pickBestEpisode(episodes: List<Episode>, target: Episode): Episode? {
    if (episodes.isEmpty()) return null
    val targetTitle = target.title.orEmpty().normalizeTitle()
    val targetNo = parseChapterNumber(target.title.orEmpty())
    // Signals add up, so a candidate matching several ways outranks one matching only by loose
    // title containment.
    fun score(candidate: Episode): Int {
        val title = candidate.title.orEmpty().normalizeTitle()
        val number = parseChapterNumber(candidate.title.orEmpty())
        var value = 0
        if (target.id > 0 && candidate.id == target.id) value += 1000
        if (target.sortOrder > 0 && candidate.sortOrder == target.sortOrder) value += 900
        if (targetNo != null && number == targetNo) value += 850
        if (targetTitle.isNotBlank() && title == targetTitle) value += 800
        if (targetTitle.isNotBlank() && title.contains(targetTitle)) value += 350
        // A candidate whose normalized title is empty still gets these 250 points, because every
        // string contains the empty string; the matched check below excludes that case.
        if (targetTitle.isNotBlank() && targetTitle.contains(title)) value += 250
        return value
    }
    // On equal scores maxByOrNull keeps the first episode in list order.
    val best = episodes.maxByOrNull(::score) ?: return null
    val bestTitle = best.title.orEmpty().normalizeTitle()
    // Scores alone never accept a result; the best candidate must still share id, sort order,
    // chapter number or a non-blank containing title with the target.
    val matched = (target.id > 0 && best.id == target.id) ||
        (target.sortOrder > 0 && best.sortOrder == target.sortOrder) ||
        (targetNo != null && parseChapterNumber(target.title.orEmpty()) == parseChapterNumber(best.title.orEmpty())) ||
        (targetTitle.isNotBlank() && bestTitle.isNotBlank() &&
            (bestTitle == targetTitle || bestTitle.contains(targetTitle) || targetTitle.contains(bestTitle)))
    return if (matched) best else null
}

/**
 * The MD5 digest is 16 bytes, so every name is 32 lowercase hex characters plus ".txt", whatever
 * the URL length.
 */
private fun cacheFileName(url: String): String {
    val bytes = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
    return bytes.joinToString(separator = "") { "%02x".format(it) } + ".txt"
}

private fun String.normalizeTitle(): String {
    // Removes whitespace, ideographic spaces, brackets and common ASCII and full-width
    // punctuation, so "第1章 开始" and "第1章：开始" both become "第1章开始".
    return replace(Regex("[\\s　《》【】\\[\\]（）()\"“”'，。！？!?:：;；、·._\\-]+"), "")
        .trim()
}

private fun stripHtml(html: String): String {
    var text = html
    // Whole script, style, iframe and ins blocks go first so their inner text is not kept once the
    // remaining tags are removed.
    text = text.replace(Regex("<script[\\s\\S]*?</script>", RegexOption.IGNORE_CASE), "")
    text = text.replace(Regex("<style[\\s\\S]*?</style>", RegexOption.IGNORE_CASE), "")
    text = text.replace(Regex("<iframe[\\s\\S]*?</iframe>", RegexOption.IGNORE_CASE), "")
    text = text.replace(Regex("<ins[\\s\\S]*?</ins>", RegexOption.IGNORE_CASE), "")
    // Line breaks, paragraph ends and div ends become newlines, which formatParagraphs then uses
    // as paragraph boundaries.
    text = text.replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "\n")
    text = text.replace(Regex("</p>", RegexOption.IGNORE_CASE), "\n")
    text = text.replace(Regex("</div>", RegexOption.IGNORE_CASE), "\n")
    text = text.replace(Regex("<[^>]+>"), "")
    // Entities are decoded only after tags are gone, so an escaped "&lt;p&gt;" stays as text
    // instead of being stripped as a tag.
    text = decodeHtmlEntities(text)
    return formatParagraphs(text)
}

/**
 * Named entities are replaced first, then decimal and hex numeric references, e.g. "&#65;" and
 * "&#x41;" both become "A"; a reference whose digits do not parse is left as written.
 */
private fun decodeHtmlEntities(text: String): String {
    return text
        .replace("&nbsp;", " ")
        .replace("&amp;", "&")
        .replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&#39;", "'")
        .replace("&ldquo;", "“")
        .replace("&rdquo;", "”")
        .replace("&hellip;", "……")
        .replace(Regex("&#(\\d+);")) { match -> match.groupValues.getOrNull(1)?.toIntOrNull()?.toChar()?.toString() ?: match.value }
        .replace(Regex("&#x([0-9a-fA-F]+);")) { match -> match.groupValues.getOrNull(1)?.toIntOrNull(16)?.toChar()?.toString() ?: match.value }
}

/**
 * Only the CJK Unified Ideographs block counts, so full-width punctuation and Latin text never add
 * to CJK totals.
 */
private fun isCjkChar(ch: Char): Boolean = ch.code in 0x4E00..0x9FFF

private fun isChapterContentUrl(url: String): Boolean {
    return url.contains("/api/chapters/") && url.endsWith("/content")
}

private fun looksLikeHtml(text: String): Boolean {
    return text.contains("<html", ignoreCase = true) ||
        text.contains("<body", ignoreCase = true) ||
        text.contains("<div", ignoreCase = true) ||
        text.contains("<br", ignoreCase = true) ||
        text.contains("</p>", ignoreCase = true)
}

/**
 * Decides per line whether it is chapter prose; entities are decoded first so an encoded link text
 * is still matched against the blacklist.
 */
private fun isContentLine(line: String): Boolean {
    val trimmed = decodeHtmlEntities(line).trim()
    if (trimmed.length < 2) return false
    val badParts = listOf(
        "上一章", "下一章", "返回目录", "章节目录", "加入书签", "推荐本书", "最新网址",
        "手机阅读", "点击报错", "报错反馈", "本站", "小说网", "书友群", "请收藏",
        "Copyright", "www.", "http://", "https://", "m.dingdian", "dingdian888",
        "全部章节", "热门推荐", "排行榜", "总排行", "周排行", "月排行", "搜索",
        "登录", "注册"
    )
    // Any single blacklisted substring, matched without case, drops the whole line even if it
    // holds real prose.
    if (badParts.any { trimmed.contains(it, ignoreCase = true) }) return false
    val cjkCount = trimmed.count { isCjkChar(it) }
    // Example: "OK." has three characters and no ideographs, so it is dropped, while a line of two
    // ideographs is kept.
    return cjkCount >= 2 || trimmed.length >= 20
}

/**
 * Produces the canonical text form: paragraphs separated by a blank line, each prefixed with two
 * ideographic spaces as indent.
 */
private fun formatParagraphs(text: String): String {
    val rawLines = text
        .replace("\r", "\n")
        .replace('\u00A0', ' ')
        .replace("　", " ")
        .split('\n')
        .map { it.trim() }
        .flatMap { line -> line.split(Regex("\\s{2,}")).map { it.trim() } }
        .filter { line -> isContentLine(line) }
    return rawLines
        .map { line ->
            line
                .replace(Regex("一秒记住[^，。]{0,100}[，。]?"), "")
                .replace(Regex("本章未完[^。]{0,80}。?"), "")
                .replace(Regex("请收藏本站[^。]{0,80}。?"), "")
                .trim()
        }
        .filter { it.isNotBlank() }
        .joinToString("\n\n") { "　　$it" }
        .trim()
}

/**
 * Returns the chapter number from a title, or null when none is found.
 */
private fun parseChapterNumber(title: String): Int? {
    val chineseNumberRegex = Regex("第\\s*([0-9０-９零〇一二三四五六七八九十百千万两]+)\\s*[章节回卷节]")
    // When the "第…章" form matches, its parse result is returned even if null, and the plain-digit
    // form below is not tried.
    chineseNumberRegex.find(title)?.groupValues?.getOrNull(1)?.let { raw ->
        return parseChineseNumber(raw)
    }
    // One to five ASCII digits directly before the chapter suffix, not preceded by another digit,
    // e.g. "12章" gives 12.
    val arabicRegex = Regex("(^|[^0-9])([0-9]{1,5})(章|节|回)")
    arabicRegex.find(title)?.groupValues?.getOrNull(2)?.toIntOrNull()?.let { return it }
    return null
}

/**
 * Converts Chinese or full-width numerals to an Int, returning null on any unknown character.
 */
private fun parseChineseNumber(raw: String): Int? {
    val normalized = raw
        .replace('０', '0').replace('１', '1').replace('２', '2').replace('３', '3').replace('４', '4')
        .replace('５', '5').replace('６', '6').replace('７', '7').replace('８', '8').replace('９', '9')
        .trim()
    // Plain digits after full-width conversion short-circuit, e.g. "１２" becomes "12" and returns
    // 12; too many digits for an Int fall through and return null at the first digit.
    if (normalized.toIntOrNull() != null) return normalized.toInt()
    val digits = mapOf('零' to 0, '〇' to 0, '一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9)
    var total = 0
    var section = 0
    var number = 0
    // Example "一百二十三": 一 sets number 1, 百 adds 100, 二 sets 2, 十 adds 20, 三 sets 3, so 120 + 3 =
    // 123; "十五" gives 15 because a bare 十 counts as one ten.
    for (ch in normalized) {
        when (ch) {
            '十' -> { section += (if (number == 0) 1 else number) * 10; number = 0 }
            '百' -> { section += (if (number == 0) 1 else number) * 100; number = 0 }
            '千' -> { section += (if (number == 0) 1 else number) * 1000; number = 0 }
            '万' -> { total += (section + number).coerceAtLeast(1) * 10000; section = 0; number = 0 }
            else -> digits[ch]?.let { number = it } ?: return null
        }
    }
    return total + section + number
}

/**
 * Collects candidate HTML blocks from known content containers and from the span between the first
 * h1 and the chapter navigation, then keeps the one whose stripped text scores best.
 */
private fun extractArticleBody(html: String): String {
    val groups = mutableListOf<String>()
    val selectorPatterns = listOf(
        Regex("<div[^>]+id=[\"'](?:content|txt|nr1|chaptercontent|BookText|TextContent|readcontent|htmlContent|articlecontent)[\"'][^>]*>([\\s\\S]*?)</div>", RegexOption.IGNORE_CASE),
        Regex("<div[^>]+class=[\"'][^\"']*(?:content-body|read-content|reader-content|chapter-content|article-content|Readarea|novelcontent|txtbox|b-content|r-c|yd_text2|book-content|entry-content|content_read|readArea|main-text)[^\"']*[\"'][^>]*>([\\s\\S]*?)</div>", RegexOption.IGNORE_CASE),
        Regex("<article[^>]*>([\\s\\S]*?)</article>", RegexOption.IGNORE_CASE),
        Regex("<section[^>]+class=[\"'][^\"']*(?:read|chapter|article)[^\"']*[\"'][^>]*>([\\s\\S]*?)</section>", RegexOption.IGNORE_CASE)
    )
    // Every match of every pattern is collected, not just the first, so several containers on one
    // page all compete.
    selectorPatterns.forEach { pattern ->
        pattern.findAll(html).forEach { match ->
            match.groupValues.getOrNull(1)?.takeIf { it.isNotBlank() }?.let(groups::add)
        }
    }
    // The body after the h1 must be 200 to 120000 characters long and ends lazily at the first
    // navigation text or footer-like div.
    val betweenH1AndEnd = Regex("<h1[^>]*>[\\s\\S]*?</h1>([\\s\\S]{200,120000}?)(?:上一章|下一章|返回目录|章节目录|<div[^>]+class=[\"'][^\"']*(?:footer|bottom|bottem|page|chapter-page)[^\"']*[\"'])", RegexOption.IGNORE_CASE).find(html)
    betweenH1AndEnd?.groupValues?.getOrNull(1)?.let(groups::add)
    // Keeps the raw HTML block whose stripped text scores highest; nothing unless that score is positive.
    var bestScore = -1
    var best = ""
    groups.forEach { group ->
        val score = scoreContent(stripHtml(group))
        if (score > bestScore) {
            best = group
            bestScore = score
        }
    }
    // The raw HTML is returned, so extractFromHtml strips it a second time to get text.
    return if (bestScore > 0) best else ""
}

/**
 * Example: 300 ideographs in 5 non-blank paragraphs score 300 + 5 × 20 = 400; blank text scores
 * -1.
 */
private fun scoreContent(text: String): Int {
    if (text.isBlank()) return -1
    val clean = text.trim()
    val cjkCount = clean.count { isCjkChar(it) }
    val paragraphCount = clean.lines().count { it.trim().isNotBlank() }
    // The blank lines between formatted paragraphs are not counted, so each paragraph adds 20
    // once.
    var score = cjkCount + paragraphCount * 20
    // The large penalty makes any error page lose to real content and keeps its score below the
    // positive threshold used by extractArticleBody.
    if (isErrorPage(clean)) score -= 100000
    return score
}

private fun isErrorPage(content: String): Boolean {
    val normalized = content.trim()
    val hardMarkers = listOf(
        "章节报错", "免登陆", "免登录", "请登录", "未登录",
        "存书签", "加入书架", "错误提交"
    )
    if (hardMarkers.any { normalized.contains(it, ignoreCase = true) }) return true
    // Matches ignore case, so any text containing "error" or "404" counts as an error page; a
    // bare "500" is left to "Error", as chapters often hold such numbers. The placeholder text
    // from buildPlaceholder also matches here, so it is never accepted or cached.
    val placeholderMarkers = listOf(
        "正文正在准备", "章节内容暂未加载成功", "加载失败", "请求失败", "网络错误",
        "内容获取失败", "Chapter not found", "Book not found", "Not found",
        "404", "Error", "ERROR", "总排行榜", "本周排行榜", "当月排行榜",
        "总推荐榜", "本周推荐榜", "当月推荐榜", "热门推荐", "最近更新小说列表",
        "最新入库小说", "小说分类"
    )
    return placeholderMarkers.any { normalized.contains(it, ignoreCase = true) }
}

// Accepts any body of at least 10 characters that is neither a JSON error nor a known error page.
private fun isValidBody(body: String): Boolean {
    val raw = body.trim()
    // Short bodies such as an empty JSON object or a one-word reply are rejected before any marker
    // check.
    if (raw.length < 10) return false
    // A JSON object mentioning error anywhere is treated as an API error response.
    if (raw.firstOrNull() == '{' && raw.contains("error", ignoreCase = true)) return false
    return !isErrorPage(raw)
}

/**
 * Stricter than isValidBody: used for scraped HTML pages and as the only gate for writing the
 * cache.
 */
private fun isValidContent(content: String): Boolean {
    val raw = content.trim()
    // Requires at least 120 trimmed characters, no error markers and at least 60 ideographs.
    if (raw.length < 120) return false
    if (isErrorPage(raw)) return false
    return raw.count { isCjkChar(it) } >= 60
}

/**
 * Primary cache in app-private files storage, created on first use so writes can land there.
 */
private fun getFilesCacheDir(): File {
    val dir = File(getAppContext().filesDir, "chapter_contents_v12")
    if (!dir.exists()) dir.mkdirs()
    return dir
}

/**
 * Secondary location in the cache directory, only read; hits there are copied into the primary
 * directory.
 */
private fun getContentCacheDir(): File = File(getAppContext().cacheDir, "chapter_contents_v12")

private fun readCachedContent(url: String): String? {
    val primaryCache = File(getFilesCacheDir(), cacheFileName(url))
    val secondaryCache = File(getContentCacheDir(), cacheFileName(url))
    // Both files are tried in order, primary first, and distinctBy avoids reading the same path
    // twice.
    val checkedFiles = listOf(primaryCache, secondaryCache).distinctBy { it.absolutePath }
    for (cache in checkedFiles) {
        if (!cache.exists()) continue
        val raw = try { cache.readText(Charsets.UTF_8) } catch (e: Throwable) { null }
        // Unreadable or blank cache files are deleted so later reads do not keep hitting them.
        if (raw.isNullOrBlank()) {
            try { cache.delete() } catch (e: Throwable) {}
            continue
        }
        // Cached text is cleaned again, so content stored in an older format is reformatted on
        // read.
        val clean = cleanContent(raw)
        // A file is kept if it passes either the lenient body check or the stricter content check;
        // otherwise it is deleted.
        if (!isValidBody(clean) && !isValidContent(clean)) {
            try { cache.delete() } catch (e: Throwable) {}
            continue
        }
        // Touching the modification time marks the entry as recently used.
        try { cache.setLastModified(System.currentTimeMillis()) } catch (e: Throwable) {}
        // Promotes a secondary hit into the primary directory; writeCachedContent only does so
        // when the text passes isValidContent.
        if (cache != primaryCache) writeCachedContent(url, clean)
        return clean
    }
    return null
}

/**
 * Shorter bodies accepted by isValidBody are returned to callers but never written here; all
 * failures are swallowed.
 */
private fun writeCachedContent(url: String, content: String) {
    if (!isValidContent(content)) return
    try {
        val primaryCache = File(getFilesCacheDir(), cacheFileName(url))
        // Writes to a temporary file first and renames it over the target, so a reader does not
        // see a half-written cache file when the rename succeeds.
        val tempFile = File(primaryCache.parentFile, primaryCache.name + ".tmp")
        tempFile.writeText(content, Charsets.UTF_8)
        // If the rename fails, the content is written directly and the temporary file is removed.
        if (!tempFile.renameTo(primaryCache)) {
            primaryCache.writeText(content, Charsets.UTF_8)
            tempFile.delete()
        }
    } catch (e: Throwable) {
    }
}

/**
 * Depth-first search for the first string longer than 20 characters, so short fields such as
 * titles are skipped in favour of the body.
 */
private fun extractTextFromJson(element: JsonElement): String? {
    element.runCatching { jsonPrimitive.contentOrNull }.getOrNull()?.let { value ->
        if (value.isNotBlank() && value.length > 20) return value
    }
    // Preferred keys are searched before all other values, e.g. {"data":{"content":"…long…"}}
    // reaches content through data; non-object elements throw inside runCatching and are skipped.
    element.runCatching { jsonObject }.getOrNull()?.let { obj ->
        listOf("content", "text", "body", "chapterContent", "data").forEach { key ->
            obj[key]?.let { child -> extractTextFromJson(child)?.let { return it } }
        }
        // The preferred keys are visited again here, which does not change the result since they
        // already yielded nothing.
        obj.values.forEach { child -> extractTextFromJson(child)?.let { return it } }
    }
    element.runCatching { jsonArray }.getOrNull()?.let { arr ->
        arr.forEach { child -> extractTextFromJson(child)?.let { return it } }
    }
    return null
}

private fun parseJsonContent(text: String): String? {
    // Only object bodies are parsed, so a top-level JSON array falls through to the text handling
    // of the caller.
    if (!text.startsWith("{")) return null
    val element = runCatching { json.parseToJsonElement(text) }.getOrNull() ?: return null
    return extractTextFromJson(element)
        ?.trim()
        ?.takeIf { it.isNotBlank() }
}

/**
 * Cleans API and cached bodies: JSON text is extracted and formatted, error JSON becomes empty,
 * HTML is reduced to article text, and anything else is only newline-normalized.
 */
private fun cleanContent(raw: String): String {
    val content = raw.trim()
    if (content.isBlank()) return ""
    parseJsonContent(content)?.let { return formatParagraphs(it) }
    if (content.firstOrNull() == '{' && content.contains("error", ignoreCase = true)) return ""
    if (looksLikeHtml(content)) {
        // A recognized article block wins; otherwise the whole page is stripped, which can keep
        // menus and other page text.
        extractFromHtml(content).takeIf { it.isNotBlank() }?.let { return it }
        val stripped = stripHtml(content)
        if (stripped.isNotBlank()) return stripped
    }
    // Plain text keeps its own lines, only collapsing runs of three or more newlines into one
    // blank line.
    return content
        .replace("\r", "\n")
        .replace(Regex("\\n{3,}"), "\n\n")
        .trim()
}

/**
 * Normalizes scraped pages; unlike cleanContent, HTML yields only an extracted article block or an
 * empty string, and plain text is reflowed by formatParagraphs.
 */
private fun normalizeFetched(raw: String, url: String): String {
    val content = raw.trim()
    if (content.isBlank()) return ""
    parseJsonContent(content)?.let { return formatParagraphs(it) }
    if (content.firstOrNull() == '{' && content.contains("error", ignoreCase = true)) return ""
    // URLs on the host named here are always treated as HTML, even when the body shows none of the
    // HTML markers.
    if (looksLikeHtml(content) || url.contains("dingdian", ignoreCase = true)) {
        return extractFromHtml(content)
    }
    return formatParagraphs(content)
}

/**
 * Fetches an API chapter URL and returns the raw body of the first response that cleans into a
 * valid body.
 */
private suspend fun fetchCandidate(url: String): String {
    val separator = if (url.contains("?")) "&" else "?"
    // The timestamp parameter gives a second URL that bypasses intermediary caches; distinct keeps
    // the list at two entries.
    val refreshUrl = url + separator + "readerTs=${System.currentTimeMillis()}"
    val candidates = listOf(url, refreshUrl).distinct()
    var last = ""
    // Each URL is tried twice with a 350 ms pause between tries, so at most four requests and one
    // pause per URL before falling back.
    candidates.forEach { candidate ->
        repeat(2) { attempt ->
            last = runCatching { httpGetText(candidate) }.getOrDefault("")
            val clean = cleanContent(last)
            if (isValidBody(clean)) return last
            if (attempt < 1) delay(350L)
        }
    }
    // Only when every response was empty is the original URL retried as an HTML request with the
    // novel base URL as referer; a non-empty but invalid body is returned as is for the caller to
    // reject.
    if (last.isBlank()) {
        return runCatching { httpGetHtml(url, getNovelBaseUrl()) }.getOrDefault("")
    }
    return last
}

/**
 * Fetches a scraped page up to three times, pausing 450 ms and then 900 ms, and returns the first
 * raw page that normalizes into valid content.
 */
private suspend fun fetchWithRetry(url: String, referer: String?): String {
    repeat(3) { attempt ->
        val raw = runCatching { httpGetHtml(url, referer) }.getOrDefault("")
        val fetched = normalizeFetched(raw, url)
        if (isValidContent(fetched)) return raw
        if (attempt < 2) delay(450L * (attempt + 1))
    }
    // After three failures one more request is made and its body is returned unchecked; callers
    // validate it again.
    return runCatching { httpGetHtml(url, referer) }.getOrDefault("")
}

/**
 * Absolute http or https URLs pass through; relative ones are joined to the host from hostOf, or
 * to the trimmed novel base URL when hostOf gives null.
 */
private fun resolveCandidateUrl(contentUrl: String, baseUrl: String): String {
    var url = contentUrl.trim()
    var base = hostOf(baseUrl) ?: getNovelBaseUrl().trimEnd('/')
    if (url.startsWith("http://") || url.startsWith("https://")) return url
    return if (url.startsWith("/")) "$base$url" else "$base/$url"
}

/**
 * Blocking GET for API text with no-cache headers; the body is returned whatever the status code,
 * and exceptions propagate to the runCatching callers.
 */
private fun httpGetText(url: String): String {
    val request = Request.Builder()
        .url(url)
        .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36")
        .header("Accept", "text/plain,application/json,*/*;q=0.8")
        .header("Accept-Language", "zh-CN,zh;q=0.9")
        .header("Cache-Control", "no-cache")
        .header("Pragma", "no-cache")
        .build()
    // use closes the response even when reading the body throws.
    client.newCall(request).execute().use { response ->
        return response.body?.string().orEmpty()
    }
}

/**
 * Blocking GET for pages; as with httpGetText, error statuses still return their body, which the
 * validators then reject by content.
 */
private fun httpGetHtml(url: String, referer: String?): String {
    val builder = Request.Builder()
        .url(url)
        .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36")
        .header("Accept", "text/html,application/xhtml+xml,application/xml,text/plain,application/json,*/*;q=0.8")
        .header("Accept-Language", "zh-CN,zh;q=0.9")
    // A null or blank referer sends no Referer header at all.
    if (!referer.isNullOrBlank()) builder.header("Referer", referer)
    client.newCall(builder.build()).execute().use { response ->
        return response.body?.string().orEmpty()
    }
}

private fun extractFromHtml(html: String): String {
    val body = extractArticleBody(html)
    if (body.isBlank()) return ""
    return stripHtml(body)
}

/**
 * Builds the text shown when no source produced content; it contains marker phrases that
 * isErrorPage rejects, so it is never cached.
 */
private fun buildPlaceholder(book: BookSummary, episode: Episode?, debugInfo: String?): String {
    val debugBlock = debugInfo?.takeIf { it.isNotBlank() }?.let { "\n\n【调试信息】\n$it" }.orEmpty()
    // A null episode falls back to a fixed first-chapter title.
    val chapterTitle = episode?.title ?: "第一章"
    return "　　正文正在准备中，当前书籍《${book.title}》的章节内容暂未加载成功。\n\n　　这里保留阅读界面、字号、背景和进度记录的完整交互，等接入书源后会自动显示对应章节。\n\n　　当前章节：${chapterTitle}。$debugBlock"
}

/**
 * Lists the identifiers and URLs that were tried, one key=value line each, for the placeholder's
 * debug block.
 */
private fun buildDebugInfo(book: BookSummary, episode: Episode?, candidates: List<String>): String {
    val directD1Url = episode?.id?.takeIf { it > 0 }?.let { "${apiBase(book)}/api/chapters/$it/content" }.orEmpty()
    return listOf(
        "book.id=${book.id}",
        "book.title=${book.title}",
        "book.sourceUrl=${book.sourceUrl ?: ""}",
        "episode.id=${episode?.id}",
        "episode.sortOrder=${episode?.sortOrder}",
        "episode.title=${episode?.title ?: ""}",
        "episode.content.length=${episode?.content?.length ?: 0}",
        "episode.contentUrl=${episode?.contentUrl ?: ""}",
        "episode.textUrl=${episode?.textUrl ?: ""}",
        "episode.sourcePageUrl=${episode?.sourcePageUrl ?: ""}",
        "directD1Url=$directD1Url",
        "candidateUrls=${candidates.joinToString(" | ")}",
        "cacheDir=chapter_contents_v12",
        "directRule=v35_plain_no_cache_lenient"
    ).joinToString("\n")
}

/**
 * Runs on the IO dispatcher because every fetch below is a blocking OkHttp call; the final
 * fallback is the placeholder, so these paths end with a string.
 */
suspend fun fetchChapterContent(book: BookSummary, episode: Episode?): String? = withContext(Dispatchers.IO) {
    // Text already on the episode is used only if it passes the strict content check.
    episode?.content?.takeIf { isValidContent(it) }?.let { return@withContext formatParagraphs(it) }
    // The numeric chapter API URL is tried on its own first, cache and then network, before any
    // other URL.
    episode?.id?.takeIf { it > 0 }?.let { chapterId ->
        val directUrl = "${apiBase(book)}/api/chapters/$chapterId/content"
        readCachedContent(directUrl)?.let { return@withContext it }
        val fetched = cleanContent(fetchCandidate(directUrl))
        if (isValidBody(fetched)) {
            writeCachedContent(directUrl, fetched)
            return@withContext fetched
        }
    }

    // Candidate order is API URL, content URL, text URL, then source page, trimmed and
    // deduplicated so the first one that yields text wins.
    val candidates = buildList {
        episode?.id?.takeIf { it > 0 }?.let { add("${apiBase(book)}/api/chapters/$it/content") }
        episode?.contentUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
        episode?.textUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
        episode?.sourcePageUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
    }.map { it.trim() }.distinct()

    // All caches are checked before any network request, so a cached later candidate beats
    // fetching an earlier one.
    candidates.forEach { url -> readCachedContent(url)?.let { return@withContext it } }
    candidates.forEach { url ->
        val fetched = if (isChapterContentUrl(url)) cleanContent(fetchCandidate(url)) else normalizeFetched(fetchWithRetry(url, book.sourceUrl), url)
        if (if (isChapterContentUrl(url)) isValidBody(fetched) else isValidContent(fetched)) {
            // The result is stored under every candidate URL, so any of them is a cache hit next
            // time.
            candidates.forEach { writeCachedContent(it, fetched) }
            return@withContext fetched
        }
    }

    // Falls back to re-reading the book detail for updated episode data before giving up with the
    // placeholder and its debug info.
    return@withContext fetchEpisode(book, episode) ?: buildPlaceholder(book, episode, buildDebugInfo(book, episode, candidates))
}

/**
 * Refetches the book detail, finds the matching episode there and repeats the cache-then-network
 * search with its URLs; returns null on any failed step.
 */
private suspend fun fetchEpisode(book: BookSummary, episode: Episode?): String? {
    if (book.id <= 0 || episode == null) return null
    // The timestamp parameter keeps intermediary caches from serving stale detail data.
    val detailUrl = "${apiBase(book)}/api/books/${book.id}?readerTs=${System.currentTimeMillis()}"
    val detailJson = runCatching { httpGetHtml(detailUrl, apiBase(book)) }.getOrDefault("")
    if (detailJson.isBlank()) return null
    val detail = runCatching {
        json.decodeFromString<BookDetail>(detailJson)
    }.getOrNull()?.let { it.copy(it.id, it.title, it.author, it.narrator, it.description, it.categoryName, it.categorySlug, it.coverKey, it.coverUrl, it.sourceUrl, it.sourceId, it.episodes, it.type, apiBase(book)) } ?: return null
    // A detail that isSameBook rejects is discarded, so episodes of another book are never used.
    if (!isSameBook(detail, book)) return null
    // pickBestEpisode returns null without a convincing match, which ends this path with null.
    val target = pickBestEpisode(detail.episodes, episode) ?: return null
    target.content?.takeIf { isValidContent(it) }?.let { return formatParagraphs(it) }
    val candidates = buildList {
        if (target.id > 0) add("${apiBase(book)}/api/chapters/${target.id}/content")
        target.contentUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
        target.textUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
        target.sourcePageUrl?.takeIf { it.isNotBlank() }?.let { add(resolveCandidateUrl(it, apiBase(book))) }
    }.distinct()
    candidates.forEach { url -> readCachedContent(url)?.let { return it } }
    candidates.forEach { url ->
        val raw = if (isChapterContentUrl(url)) fetchCandidate(url) else fetchWithRetry(url, detail.sourceUrl ?: book.sourceUrl)
        val fetched = if (isChapterContentUrl(url)) cleanContent(raw) else normalizeFetched(raw, url)
        if (if (isChapterContentUrl(url)) isValidBody(fetched) else isValidContent(fetched)) {
            candidates.forEach { candidate -> writeCachedContent(candidate, fetched) }
            return fetched
        }
    }
    return null
}

fun readerPrevious() {
    ReaderController.previous()
}

fun readerNext() {
    ReaderController.next()
}

fun readerJumpToChapter(index: Int) {
    ReaderController.jumpToChapter(index)
}

fun readerUpdateProgress(value: Int) {
    ReaderController.updateProgress(value)
}

/**
 * ensureReaderReady runs before ReaderController.open, so the reader is prepared before any
 * content is handed over.
 */
fun openReader(book: BookSummary, episodes: List<Episode>, chapterIndex: Int, content: String, offset: Int) {
    ensureReaderReady()
    ReaderController.open(book, episodes, chapterIndex, content, offset)
}

/**
 * Always reloads with the flag set to true.
 */
fun readerReload() {
    ReaderController.reload(true)
}

fun setReaderFontSize(size: Float) {
    ReaderController.setFontSize(size)
}

fun setReaderBackground(background: String) {
    ReaderController.setBackground(background)
}

/**
 * Casts the value from unnamed.getAppContext to Context; a value of another type throws
 * ClassCastException here.
 */
private fun getAppContext(): Context = unnamed.getAppContext() as Context

/**
 * Missing progress and unparseable JSON both return null.
 */
fun loadReaderProgress(bookId: Int): ReaderProgressState? {
    val prefs = getAppContext().getSharedPreferences("reader_progress", Context.MODE_PRIVATE)
    val raw = prefs.getString("progress_$bookId", null) ?: return null
    return runCatching {
        // Uses the default Json, which fails on unknown keys, so stored progress with extra fields
        // loads as null.
        Json.decodeFromString<ReaderProgressState>(raw)
    }.getOrNull()
}

/**
 * Overwrites the single entry for the book, under the same key scheme that loadReaderProgress
 * reads.
 */
fun saveReaderProgress(progress: ReaderProgressState) {
    val prefs = getAppContext().getSharedPreferences("reader_progress", Context.MODE_PRIVATE)
    // apply updates the in-memory preferences at once and writes to disk asynchronously, so a load
    // right after a save sees the new value.
    prefs.edit().putString("progress_${progress.bookId}", Json.encodeToString(progress)).apply()
}
}
