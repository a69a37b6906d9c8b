/*
 * Scrapes novel and audiobook sites. From a book URL it gets a description, a cover image and a
 * chapter list. From a chapter URL it gets either the body text, followed across pages, or an
 * audio stream URL. Every page load goes through fetchDocument, which calls fetchHtml with a
 * desktop User-Agent and retries with a mobile one when the page looks nearly empty. Relative
 * links are resolved by resolveUrl. Most failures come back as empty values or Chinese error text;
 * resolveAudioMedia instead logs the error and rethrows it.
 */
package unnamed

import com.priratra.chengziqipao.ResolvedMedia
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.plugins.timeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup as HtmlParser
import org.jsoup.nodes.Document as HtmlDocument
import org.jsoup.nodes.Element as HtmlElement

object NovelCrawler {
    /**
     * One client is shared by every request. The public methods wrap it in runBlocking, so each
     * call blocks its caller for up to the 8000 ms request timeout per fetch.
     */
    private val client: HttpClient = HttpClient(OkHttp) { installPlugins() }

    /** 从页面解析出章节目录的 <a> 标签列表 */
    private fun parseChapterLinks(document: HtmlDocument): List<HtmlElement> {
        // The selector groups are tried in order, and the first group that matches anything wins.
        // A page that matches an early group therefore never reaches the later, looser ones.
        var links: List<HtmlElement> = document.select("div#newlist ul li a, div.listmain dl dd a, div#list dl dd a, div.border_chapter ul.fen_4 li a, #chapters a, #chapter-list a, .chapter-list a, .catalog a, .catalog-list a")
        if (links.isEmpty()) links = document.select(".u-list li a, .b-list li a, .chapter-list li a, ul.chapters li a, div.book_list ul li a, div.dirlist dd a")
        if (links.isEmpty()) links = document.select("div.info-chapters ul li a, dl.chapterlist dd a, .mulu_list li a, #chapterlist p a")
        if (links.isEmpty()) links = document.select("ul.list li a, div.list li a, .read-list li a, .list-charts li a, .chapterlist li a, .chaw ul li a, .mulu ul li a")
        if (links.isEmpty()) {
            // As a last resort, any link whose text starts with 第 and contains 章, 节, 回 or 部分 is
            // kept. For example, "第12章 重逢" passes and "目录" does not.
            links = document.select("a[href]").filter {
                val text = it.text().trim()
                val isChapterText = text.startsWith("第") && ("章" in text || "节" in text || "回" in text || "部分" in text)
                isChapterText
            }
        }
        return links
    }

    /** 判断是否为 i275 站点 */
    private fun isI275Site(url: String): Boolean {
        // This is a case-insensitive substring test, so it matches anywhere in the URL.
        return url.contains("m.i275.com", ignoreCase = true) || url.contains("i275.com", ignoreCase = true)
    }

    /** 从 i275 书籍页解析 /play/ 剧集列表 */
    private fun parsePlayEpisodes(document: HtmlDocument, pageUrl: String): List<ChapterInfo> {
        // For ".../book/123.html" the bookId is "123". If the page URL lacks this pattern, bookId
        // is null and play links from any book pass the check below.
        val bookMatch = Regex("/book/(\\d+)\\.html").find(pageUrl)
        val bookId = bookMatch?.groupValues?.let { it.getOrNull(1) }
        // The map is keyed by the href without its fragment. A repeated episode link keeps its
        // first position but takes the later title.
        val chapterMap = LinkedHashMap<String, ChapterInfo>()
        val links = document.select("a[href*=/play/]")
        for (link in links) {
            var href = link.attr("href")
            if (href.isNotBlank()) href = resolveUrl(pageUrl, href)
            val cleanedHref = href.substringBefore("#")
            if (cleanedHref.isBlank()) continue
            // 同一本书的 book_id 需匹配
            if (bookId != null && !cleanedHref.contains("/play/$bookId/")) continue
            // Only links of the form /play/<digits>/<digits>.html are kept.
            if (!Regex(".*/play/\\d+/\\d+\\.html.*").matches(cleanedHref)) continue
            var title = link.select("span.text-sm, span.truncate").text()
            if (title.isBlank()) title = link.text()
            // Leading numbering such as "12. " or "3、" is stripped.
            val cleanedTitle = Regex("^\\s*\\d+[\\.\\s、]*").replace(title, "").trim()
            // An untitled episode is numbered by the current map size. If it is the third distinct
            // link, it becomes 第3集.
            val chapterTitle = if (cleanedTitle.isBlank()) "第${chapterMap.size + 1}集" else cleanedTitle
            chapterMap[cleanedHref] = ChapterInfo(chapterTitle, cleanedHref)
        }
        return chapterMap.values.toList()
    }

    /** 从书籍页面提取封面图片 URL */
    fun fetchCoverUrl(bookUrl: String): String {
        return try {
            val document = fetchDocument(bookUrl) ?: return ""
            val metaCover = document.select("meta[property=og:image]").attr("content").trim()
            // og:image is preferred unless it contains "nocover".
            if (!metaCover.isBlank() && !metaCover.contains("nocover")) {
                return resolveUrl(bookUrl, metaCover)
            }
            val imgSelector = "div#bookimg img, div.bookimg img, div#fmimg img, div.bookinfo img, div.border_left img, div.pic img, div.img img, div.cover img, dt img, .info1 img, .info img, .panel-body img"
            val img = document.select(imgSelector).firstOrNull()
            // data-original is tried before src. If no candidate image exists, the chain falls
            // through to "".
            img?.attr("data-original")?.takeIf { !it.isBlank() }?.let { return resolveUrl(bookUrl, it) }
            img?.absUrl("data-original")?.takeIf { !it.isBlank() }?.let { return resolveUrl(bookUrl, it) }
            img?.attr("src")?.takeIf { !it.isBlank() }?.let { return resolveUrl(bookUrl, it) }
            img?.absUrl("src")?.takeIf { !it.isBlank() }?.let { return resolveUrl(bookUrl, it) } ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Returns null on any exception, including a timeout, so callers treat null as "no page".
     */
    private fun fetchHtml(url: String, mobile: Boolean): String? {
        return try {
            val userAgent = if (mobile) {
                "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 Chrome/125.0.0.0 Mobile Safari/537.36"
            } else {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
            }
            runBlocking {
                client.get(url) {
                    header("User-Agent", userAgent)
                    header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8")
                    header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
                    // The Referer is set to the requested URL itself.
                    header("Referer", url)
                    header("Cache-Control", "no-cache")
                    header("Pragma", "no-cache")
                    timeout { requestTimeoutMillis = 8000 }
                }.bodyAsText()
            }
        } catch (_: Exception) {
            null
        }
    }

    /** 从书籍 URL 获取简介和章节列表 */
    fun fetchNovelDetail(url: String): Pair<String, List<ChapterInfo>> {
        // A blank URL returns early without any request.
        if (url.isBlank()) return "" to emptyList()
        return try {
            var desc = ""
            val document = fetchDocument(url)
            if (document != null) {
                // The description comes from the first non-blank source, in this order: meta
                // description, og:description, then the first intro-like element.
                desc = document.select("meta[name=description]").attr("content")
                if (desc.isBlank()) desc = document.select("meta[property=og:description]").attr("content")
                if (desc.isBlank()) {
                    val el = document.select("#intro, .intro, .book-intro, .bookintro, .description, .desc, .summary, .book-desc, .bookinfo .intro, .info .intro, .small").firstOrNull()
                    desc = el?.text() ?: ""
                }
                // Runs of whitespace, including newlines, collapse to single spaces.
                desc = Regex("\\s+").replace(desc, " ").trim()
            }
            // fetchChapterList fetches the book page again on its own, so this path requests that
            // page twice.
            desc to fetchChapterList(url)
        } catch (e: Exception) {
            Log.e("Crawler", "fetchNovelDetailMeta error", e)
            "" to emptyList()
        }
    }

    /** 解析章节页中的音频地址，originUrl 为空时取章节 URL 的站点根地址 */
    fun resolveAudioMedia(chapterUrl: String, originUrl: String): ResolvedMedia? {
        // This is thrown outside the try block, so a blank chapter URL is neither logged nor
        // caught here.
        if (chapterUrl.isBlank()) error("chapterUrl is empty")
        return try {
            val fallbackOrigin = if (originUrl.isBlank()) {
                Regex("^(https?://[^/]+)").find(chapterUrl)?.value ?: chapterUrl
            } else {
                originUrl
            }
            runBlocking { fetchAudioMedia(fallbackOrigin, chapterUrl) }
        } catch (e: Exception) {
            Log.e("Crawler", "getAudioMedia error", e)
            // Unlike the other public methods, this one rethrows after logging, so callers must
            // handle the failure.
            throw e
        }
    }

    /** 从书籍 URL 获取完整章节列表（必要时跟随目录页链接） */
    fun fetchChapterList(bookUrl: String): List<ChapterInfo> {
        if (bookUrl.isBlank()) return emptyList()
        return try {
            var actualUrl = bookUrl

            // tushumi 的 info- 页面跳转到 shu/ 目录页
            if (actualUrl.contains("tushumi") && actualUrl.contains("info-")) {
                val doc = fetchDocument(actualUrl)
                var readBtn = doc?.select("a:contains(点击阅读),a:contains(开始阅读)")?.firstOrNull()
                if (readBtn != null && readBtn.attr("href").length > 0) {
                    actualUrl = resolveUrl(actualUrl, readBtn.attr("href"))
                } else {
                    val idMatch = Regex("info-(\\d+)").find(actualUrl)
                    val bookId = idMatch?.groupValues?.let { it[1] }
                    actualUrl = "https://www.tushumi.cc/shu/$bookId/"
                }
            }

            val document = fetchDocument(actualUrl) ?: return emptyList()
            // Episodes found on an i275 site are returned as they are, skipping the title filters
            // below. If none are found, the generic parser runs instead.
            if (isI275Site(actualUrl)) {
                val playEpisodes = parsePlayEpisodes(document, actualUrl)
                if (playEpisodes.isNotEmpty()) return playEpisodes
            }
            var links = parseChapterLinks(document)
            // 查找"完整目录"/"全部章节"
            if (links.isNullOrEmpty() || links.size < 10) {
                val catalogBtn = document.select("a:contains(完整目录),a:contains(全部章节),a:contains(查看目录),a:contains(目录),a.catalog,a.mulu").firstOrNull()
                if (catalogBtn != null && catalogBtn.attr("href").length > 0 && !catalogBtn.attr("href").contains("javascript")) {
                    val catalogUrl = resolveUrl(actualUrl, catalogBtn.attr("href"))
                    // This avoids refetching the same page. If the catalog page yields no links,
                    // the original list is kept.
                    if (catalogUrl != actualUrl) {
                        val catalogDoc = fetchDocument(catalogUrl)
                        links = catalogDoc?.let { parseChapterLinks(it) }?.takeIf { it.isNotEmpty() } ?: links
                    }
                }
            }

            // 转换并过滤
            val list = mutableMapOf<String, ChapterInfo>()
            for (link in links) {
                val title = link.text().trim()
                // Resolved against the page the link is on (book page or catalog).
                val href = link.absUrl("href").ifBlank { link.attr("href") }
                if (href.isBlank() || href.contains("javascript")) continue
                // Titles shorter than 2 characters are dropped, and so are links back to a bare
                // /book/, /novel/ or /info/ id page.
                if (title.length < 2 || Regex(".*/book/\\d+/?$").matches(href) ||
                    Regex(".*/novel/\\d+/?$").matches(href) || Regex(".*/info/\\d+/?$").matches(href)) continue
                if (title.length > 50 || title.contains("首页") || title.contains("下载") || title.contains("TXT")) continue
                // Leading numbering like "001、" or "3. " is removed. A 第… prefix is left
                // untouched.
                val cleanedTitle = Regex("^\\d+(\\.|\\s|、)+").replace(title, "")
                list[href] = ChapterInfo(cleanedTitle, href)
            }

            var result: List<ChapterInfo> = list.values.toList()
            // 去重后检查是否从"第一章"开始
            val startIdx = result.indexOfFirst {
                it.title.contains("第一章") || it.title.contains("第1章") || it.title.contains("第001章")
            }
            if (startIdx > 0 && startIdx < result.size / 2) {
                result = result.subList(startIdx, result.size)
            }
            result
        } catch (e: Exception) {
            Log.e("Crawler", "getChapterList error", e)
            emptyList()
        }
    }

    /** 从章节页面获取正文内容（自动跟踪分页，最多 20 页） */
    fun fetchChapterContent(startUrl: String): String {
        return try {
            val sb = StringBuilder()
            var targetUrl: String = startUrl
            var pageCount = 0
            val visitedUrls = mutableSetOf<String>()

            // The loop stops after 20 pages, at a URL already visited, or when no next page
            // exists.
            while (pageCount < 20 && !visitedUrls.contains(targetUrl)) {
                visitedUrls.add(targetUrl)
                // A failed fetch ends the loop but keeps the text gathered so far.
                val document = fetchDocument(targetUrl) ?: break

                // 寻找下一页
                val nextBtn = document.select("a:contains(下一页)").firstOrNull()
                // A next-page link is rejected if it points to the same page or contains "index",
                // which ends pagination there.
                val nextUrl = nextBtn?.attr("href")?.let { resolveUrl(targetUrl, it) }?.takeIf {
                    it.isNotEmpty() && it != targetUrl && !it.contains("index")
                } ?: ""

                // 找正文块
                val contentSelector = "div#content, #content, article, main, .content, #txt, .txt, .read-content, .reader-content, .chapter-content, .article-content, .page-content, .Readarea, #BookText, .box_con, #nr1, #chaptercontent, .panel-body, .r-c, .txtbox, .b-content, .novelcontent, .yd_text2, .book-content, .entry-content, .content_read, .readArea, .main-text"
                var contentBlock: HtmlElement? = document.select(contentSelector).firstOrNull()

                // 回退: 在候选块中找汉字足够多且文本最长的块
                if (contentBlock == null) {
                    contentBlock = document.select("article, main, section, div")
                        .filter { el ->
                            val t = el.text().trim()
                            // Characters from 一 to 龥 are counted. A fallback block needs more than
                            // 200 characters of text and more than 80 of these, and the longest
                            // such block wins.
                            t.length > 200 && t.count { it in '一'..'龥' } > 80 &&
                                !t.contains("上一章下一章") && !t.contains("热门推荐") && !t.contains("排行榜")
                        }
                        .maxByOrNull { it.text().length }
                }

                // 移除干扰元素
                val cleanedBlock = contentBlock?.clone()
                cleanedBlock?.select("script, style, a, iframe, ins, nav, header, footer, .ads, .ad, .recommend, .footer, .header")?.forEach { it.remove() }

                // 提取文本
                var pageText = ""
                if (cleanedBlock != null) {
                    val html = cleanedBlock.html()
                    // Line breaks and the ends of p and div elements become [[SPLIT]] markers.
                    // These survive the text extraction below, which would otherwise collapse the
                    // breaks into spaces.
                    pageText = html
                        .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), "[[SPLIT]]")
                        .replace(Regex("</p>", RegexOption.IGNORE_CASE), "[[SPLIT]]")
                        .replace(Regex("</div>", RegexOption.IGNORE_CASE), "[[SPLIT]]")
                        .replace(Regex("<p[^>]*>", RegexOption.IGNORE_CASE), "")
                }
                // When no block is found, pageText is empty and contributes no lines.
                pageText = HtmlParser.parse(pageText).text()
                for (line in pageText.split("[[SPLIT]]")) {
                    var t = line.trim().replace('\u00A0', ' ')
                    // Single-character lines and navigation lines such as 上一章, 下一章 or 返回目录 are
                    // dropped.
                    if (t.isNotEmpty() && t.length > 1 && !t.contains("上一章") && !t.contains("下一章") && !t.contains("返回目录") && !t.contains("章节目录")) {
                        // Each paragraph gets a full-width two-space indent and is followed by a
                        // blank line.
                        sb.append("　　").append(t).append("\n\n")
                    }
                }

                if (nextUrl.isEmpty()) break
                targetUrl = nextUrl
                pageCount++
            }

            // Failures are returned as ordinary text starting with 加载失败, not as exceptions.
            if (sb.toString().isBlank()) "加载失败: 正文为空，请尝试重新打开书籍" else sb.toString()
        } catch (_: Exception) {
            "加载失败: 请检查网络连接或重新打开书籍"
        }
    }

    /** 解析相对 URL 为绝对 URL */
    private fun resolveUrl(baseUrl: String, targetUrl: String): String {
        if (targetUrl.isBlank()) return ""
        // Any target that begins with "http" is taken as already absolute.
        if (targetUrl.startsWith("http", ignoreCase = true)) return targetUrl
        return try {
            val clean = baseUrl.substringBefore("?").substringBefore("#")
            val schemeEnd = clean.indexOf("://")
            val domain = if (schemeEnd < 0) clean else clean.substring(0, schemeEnd + 3) + clean.substring(schemeEnd + 3).substringBefore("/")
            if (targetUrl.startsWith("//")) return (if (schemeEnd < 0) "https:" else clean.substring(0, schemeEnd + 1)) + targetUrl
            if (targetUrl.startsWith("/")) return domain + targetUrl
            val base = if (clean.endsWith("/")) clean else clean.substringBeforeLast('/') + "/"
            base + targetUrl
        } catch (_: Exception) {
            targetUrl
        }
    }

    /** 获取并解析HTML文档。如果桌面版内容极少或包含 Cloudflare 防护拦截，自动去寻求 Mobile 版 */
    private fun fetchDocument(url: String): HtmlDocument? {
        val html = fetchHtml(url, false) ?: return null
        // Passing the URL sets the base URI that absUrl in the other methods relies on.
        var doc = HtmlParser.parse(html, url)

        // 快速判断明显被 CF 拦截了的情况（内容太少、或者标题含特征文字）
        if (doc.text().length < 50 || doc.title().contains("Just a moment") || doc.title().contains("Cloudflare")) {
            val mobileHtml = fetchHtml(url, true)
            // If the mobile fetch fails, the desktop document is still returned.
            if (mobileHtml != null) {
                doc = HtmlParser.parse(mobileHtml, url)
            }
        }

        return doc
    }

    /** 请求章节页面并从中解析音频 URL */
    private suspend fun fetchAudioMedia(originUrl: String, chapterUrl: String): ResolvedMedia {
        val ua = "Mozilla/5.0 (Linux; Android 14; Mobile) AppleWebKit/537.36 Chrome/125.0.0.0 Mobile Safari/537.36"
        // When the origin is blank or equal to the chapter URL, only the chapter page is
        // requested.
        val html = if (originUrl.isBlank() || originUrl == chapterUrl) {
            client.get(chapterUrl) {
                header("User-Agent", ua)
                header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                header("Accept-Language", "zh-CN,zh;q=0.9")
                header("Referer", originUrl)
                timeout { requestTimeoutMillis = 8000 }
            }.bodyAsText()
        } else {
            // The origin page is requested first. Its body and any failure are discarded, so only
            // an error from the chapter request propagates.
            runCatching {
                client.get(originUrl) { header("User-Agent", ua); header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"); header("Accept-Language", "zh-CN,zh;q=0.9"); timeout { requestTimeoutMillis = 8000 } }.bodyAsText()
            }
            client.get(chapterUrl) {
                header("User-Agent", ua)
                header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                header("Accept-Language", "zh-CN,zh;q=0.9")
                header("Referer", originUrl)
                timeout { requestTimeoutMillis = 8000 }
            }.bodyAsText()
        }

        // The patterns are tried in order: a JavaScript url: key, then a quoted "url" key, then
        // any bare http(s) URL ending in m4a, mp3, aac or m3u8. The first match wins.
        val patterns = listOf(
            Regex("url\\s*:\\s*['\"]([^'\"]+\\.(?:m4a|mp3|aac|m3u8)[^'\"]*)['\"]", RegexOption.IGNORE_CASE),
            Regex("[\"']url[\"']\\s*:\\s*['\"]([^'\"]+\\.(?:m4a|mp3|aac|m3u8)[^'\"]*)['\"]", RegexOption.IGNORE_CASE),
            Regex("(https?://[^'\"\\s<>]+?\\.(?:m4a|mp3|aac|m3u8)[^'\"\\s<>]*)", RegexOption.IGNORE_CASE)
        )
        var mediaUrl: String? = null
        for (re in patterns) {
            val m = re.find(html)
            mediaUrl = m?.groupValues?.let { it.getOrNull(1) }
            if (mediaUrl != null) break
        }
        // JSON-escaped slashes ("\/") are unescaped before use.
        mediaUrl = mediaUrl?.replace("\\/", "/") ?: ""
        if (!mediaUrl.isBlank()) {
            return ResolvedMedia(
                mediaUrl,
                when {
                    // The MIME type is chosen by the first extension found, checked as m3u8, then
                    // m4a, then aac. Anything else, such as mp3, becomes audio/mpeg.
                    mediaUrl.contains(".m3u8", true) -> "application/vnd.apple.mpegurl"
                    mediaUrl.contains(".m4a", true) -> "audio/mp4"
                    mediaUrl.contains(".aac", true) -> "audio/aac"
                    else -> "audio/mpeg"
                },
                mapOf(
                    "User-Agent" to ua,
                    "Referer" to chapterUrl
                )
            )
        }
        // This throws IllegalStateException when no pattern matches. resolveAudioMedia logs it and
        // rethrows it.
        error("audio url not found")
    }

}
