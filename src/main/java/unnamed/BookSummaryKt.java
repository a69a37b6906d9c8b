/*
 * Derives display strings, identity keys and episode order for books through stateless static
 * functions over BookSummary, BookDetail and Episode. Identity work shares three normalizers:
 * normalizeUrl, a trimmed lower-case source id, and normalizeTitle. cacheKey tries URL, then
 * source id, then numeric id, then title. isSameBook rejects on an id mismatch and then tries URL,
 * source id and title. Chapter order comes from parseChapterIndex, which reads a number out of an
 * episode title and uses parseChineseNumber for 第…章 numerals. sortEpisodes uses those numbers to
 * decide whether the stored sort order can be trusted, and otherwise falls back to sortByTitle.
 */
package unnamed;

import com.priratra.chengziqipao.BookDetail;
import com.priratra.chengziqipao.BookSummary;
import com.priratra.chengziqipao.Episode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class BookSummaryKt {
    // Same as parseChapterIndex; used by the title comparator.
    public static final int chapterIndexOf(String text) {
        return parseChapterIndex(text);
    }

    /**
     * Returns the trimmed author for display. It falls back to the fixed label when the author is
     * null, blank, or equals 未知 ignoring case. Unlike realAuthor, it returns other placeholder
     * words such as 佚名 as they are.
     */
    public static final String authorName(BookSummary bookSummary) {
        String author = bookSummary.getAuthor();
        if (author != null) {
            String trimmed = StringsKt.trim((CharSequence) author).toString();
            if (!StringsKt.isBlank(trimmed) && !StringsKt.equals(trimmed, "未知", true)) {
                return trimmed;
            }
        }
        return "作者佚名";
    }

    public static final String cacheKey(BookSummary bookSummary) {
        String source = bookSummary.getSource();
        String sourceKey = null;
        if (source != null) {
            sourceKey = StringsKt.trim((CharSequence) source).toString().toLowerCase(Locale.ROOT);
            if (StringsKt.isBlank(sourceKey)) {
                sourceKey = null;
            }
        }
        if (sourceKey == null) {
            sourceKey = "novel";
        }
        String url = normalizeUrl(bookSummary.getSourceUrl());
        if (url != null) {
            return sourceKey + "|url:" + url;
        }
        String sourceId = bookSummary.getSourceId();
        if (sourceId != null) {
            String id = StringsKt.trim((CharSequence) sourceId).toString().toLowerCase(Locale.ROOT);
            if (!StringsKt.isBlank(id)) {
                return sourceKey + "|source-id:" + id;
            }
        }
        // Ids of zero or below fall through to the title key. The API host is lower-cased, so keys
        // built from differently cased bases still match.
        if (bookSummary.getId() > 0) {
            String apiRootUrl = apiBase(bookSummary).toLowerCase(Locale.ROOT);
            return sourceKey + "|api:" + apiRootUrl + "|id:" + bookSummary.getId();
        }
        String title = normalizeTitle(bookSummary.getTitle());
        String author = bookSummary.getAuthor();
        // A null author becomes an empty string, so the key then ends with a bare separator.
        return sourceKey + "|title:" + title + "|" + normalizeTitle(author == null ? "" : author);
    }

    /**
     * Returns the trimmed author, or null when it is null, blank, or matches any listed
     * placeholder ignoring case. Callers can use this to tell a real author from none.
     */
    public static final String realAuthor(BookSummary bookSummary) {
        String author = bookSummary.getAuthor();
        String trimmed;
        if (author != null) {
            trimmed = StringsKt.trim((CharSequence) author).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        if (StringsKt.isBlank(trimmed)) {
            return null;
        }
        Iterable placeholders = (Iterable) CollectionsKt.listOf(
                new String[]{"未知", "作者佚名", "佚名", "推荐", "暂无", "无"});
        if (placeholders instanceof Collection && ((Collection) placeholders).isEmpty()) {
            return trimmed;
        }
        for (String placeholder : (Iterable<String>) placeholders) {
            if (StringsKt.equals(trimmed, placeholder, true)) {
                return null;
            }
        }
        return trimmed;
    }

    /**
     * Prefers the host of the summary's local detail API base. When hostOf yields null, it uses
     * the global base with trailing slashes removed, so both branches end without a slash.
     */
    public static final String apiBase(BookSummary bookSummary) {
        String host = hostOf(bookSummary.getLocalDetailApiBase());
        return host == null ? StringsKt.trimEnd(WelfareReaderKt.getApiBase(), '/') : host;
    }

    /**
     * Tries four patterns in order, and the first one that matches decides even if its number
     * cannot be read. Examples: 第十二章 gives 12 through parseChineseNumber, Chapter 7 gives 7, "3.
     * 开端" gives 3, and Part 2b gives 2 through the last pattern. A title with no digit and no 第…章
     * match yields Integer.MAX_VALUE, so it sorts after every numbered title.
     */
    public static final int parseChapterIndex(String text) {
        MatchResult match = new Regex("第([零一二两三四五六七八九十百千万亿\\d]+)章").find(text, 0);
        if (match != null) {
            int chineseValue = parseChineseNumber((String) match.getGroupValues().get(1));
            if (chineseValue >= 0) {
                return chineseValue;
            }
        }
        MatchResult match2 = new Regex("(?:chapter|集|回|卷)[\\s]*([\\d]+)", RegexOption.IGNORE_CASE)
                .find(text, 0);
        if (match2 != null) {
            Integer number = StringsKt.toIntOrNull((String) match2.getGroupValues().get(1));
            if (number != null) {
                return number;
            }
            // A digit run too long for an int yields 0 here instead of trying the later patterns.
            return 0;
        }
        // This pattern is anchored at the start of the trimmed title and needs a period, 、 or
        // whitespace after the digits, so "12abc" is left to the last pattern.
        MatchResult match3 = new Regex("^([\\d]+)[\\.、\\s]")
                .find(StringsKt.trim((CharSequence) text).toString(), 0);
        if (match3 != null) {
            Integer number = StringsKt.toIntOrNull((String) match3.getGroupValues().get(1));
            if (number != null) {
                return number;
            }
            return 0;
        }
        MatchResult match4 = new Regex("(\\d+)").find(text, 0);
        if (match4 != null) {
            Integer number = StringsKt.toIntOrNull((String) match4.getGroupValues().get(1));
            if (number != null) {
                return number;
            }
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Compares a detail with a summary using the first identity both sides carry. A positive
     * summary id that differs from the detail id rejects at once. Otherwise, when both URLs
     * normalize to non-null, they alone decide; next come both source ids, and last the normalized
     * titles, where a blank summary title counts as a match.
     */
    public static final boolean isSameBook(BookDetail bookDetail, BookSummary bookSummary) {
        if (bookSummary.getId() > 0 && bookDetail.getId() != bookSummary.getId()) {
            return false;
        }
        String summaryUrl = normalizeUrl(bookSummary.getSourceUrl());
        String detailUrl = normalizeUrl(bookDetail.getSourceUrl());
        if (summaryUrl != null && detailUrl != null) {
            return Intrinsics.areEqual(summaryUrl, detailUrl);
        }
        String sourceId = bookSummary.getSourceId();
        String summarySourceId = null;
        if (sourceId != null) {
            summarySourceId = StringsKt.trim((CharSequence) sourceId).toString().toLowerCase(Locale.ROOT);
            if (StringsKt.isBlank(summarySourceId)) {
                summarySourceId = null;
            }
        }
        String detailSourceId = null;
        String rawDetailSourceId = bookDetail.getSourceId();
        if (rawDetailSourceId != null) {
            String lower = StringsKt.trim((CharSequence) rawDetailSourceId).toString().toLowerCase(Locale.ROOT);
            if (!StringsKt.isBlank(lower)) {
                detailSourceId = lower;
            }
        }
        if (summarySourceId != null && detailSourceId != null) {
            return Intrinsics.areEqual(summarySourceId, detailSourceId);
        }
        String summaryTitle = normalizeTitle(bookSummary.getTitle());
        String detailTitle = normalizeTitle(bookDetail.getTitle());
        return StringsKt.isBlank(summaryTitle) || Intrinsics.areEqual(detailTitle, summaryTitle);
    }

    public static final String hostOf(String url) {
        if (url != null) {
            String trimmed = StringsKt.trimEnd(StringsKt.trim((CharSequence) url).toString(), '/');
            if (!StringsKt.isBlank(trimmed)) {
                int schemeEnd = StringsKt.indexOf(trimmed, "://", 0, false);
                if (schemeEnd < 0) {
                    return trimmed;
                }
                int pathStart = StringsKt.indexOf(trimmed, '/', schemeEnd + 3, false);
                if (pathStart >= 0) {
                    trimmed = trimmed.substring(0, pathStart);
                }
                // The two listed hosts are matched ignoring case and mapped to the single fixed
                // host. Any other host keeps its original case.
                String lowercaseHost = trimmed.toLowerCase(Locale.ROOT);
                if (!Intrinsics.areEqual(lowercaseHost, "https://reader-one.example")
                        && !Intrinsics.areEqual(lowercaseHost, "https://reader-two.example")) {
                    return trimmed;
                }
                return "https://library.example";
            }
        }
        return null;
    }

    /**
     * Trims, lower-cases, and deletes every run of whitespace and of the listed ASCII and
     * full-width punctuation, so 《三体》 (上) becomes 三体上.
     */
    public static final String normalizeTitle(String title) {
        String lower = StringsKt.trim((CharSequence) title).toString().toLowerCase(Locale.ROOT);
        return new Regex(
                "[\\s《》【】\\[\\]（）()\"“”'，。！？!?:：;；、·._\\-]+").replace(lower, "");
    }

    /**
     * Lower-cases the whole URL, path included, after trimming and dropping trailing slashes. Null
     * or blank input gives null, which callers treat as no URL.
     */
    public static final String normalizeUrl(String url) {
        if (url != null) {
            String lower = StringsKt.trimEnd(StringsKt.trim((CharSequence) url).toString(), '/').toLowerCase(Locale.ROOT);
            if (!StringsKt.isBlank(lower)) {
                return lower;
            }
        }
        return null;
    }

    // Keeps the sort-order sequence when every sort order is positive, the largest is at most
    // 1000000 and the chapter numbers in the titles agree with it; otherwise sorts by title.
    public static final List sortEpisodes(List list) {
        // Performs a stable sort by sort order; this result is returned only if the checks below
        // pass.
        List sorted = CollectionsKt.sortedWith((Iterable) list, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                return ComparisonsKt.compareValues(((Episode) o).getSortOrder(),
                        ((Episode) o1).getSortOrder());
            }
        });
        Iterable sortedIterable = (Iterable) sorted;
        boolean allPositive = true;
        // An empty list keeps allPositive true and the maximum at 0, then reaches sortByTitle with
        // no episodes.
        if (!(sortedIterable instanceof Collection) || !((Collection) sortedIterable).isEmpty()) {
            for (Episode episode : (Iterable<Episode>) sortedIterable) {
                if (episode.getSortOrder() <= 0) {
                    allPositive = false;
                    break;
                }
            }
        }
        // The list is ascending, so the last episode holds the largest sort order.
        Episode last = (Episode) CollectionsKt.lastOrNull(sorted);
        int maxSortOrder = last != null ? last.getSortOrder() : 0;
        if (allPositive && maxSortOrder <= 1000000) {
            ArrayList chapterIndexes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sortedIterable, 10));
            for (Episode episode : (Iterable<Episode>) sortedIterable) {
                chapterIndexes.add(parseChapterIndex(episode.getTitle()));
            }
            // Only neighbouring indexes are compared, and a pair is skipped when either title had
            // no number, so [1, MAX, 3] passes while [2, 1] fails.
            Iterable pairs = (Iterable) CollectionsKt.zipWithNext(chapterIndexes);
            boolean ascending = true;
            if (!(pairs instanceof Collection) || !((Collection) pairs).isEmpty()) {
                Iterator iterator = pairs.iterator();
                while (iterator.hasNext()) {
                    Pair order = (Pair) iterator.next();
                    int current = ((Number) order.getFirst()).intValue();
                    int next = ((Number) order.getSecond()).intValue();
                    if (current != Integer.MAX_VALUE && next != Integer.MAX_VALUE && current > next) {
                        ascending = false;
                        break;
                    }
                }
            }
            // At least one title must carry a number; otherwise the sort order cannot be checked
            // and the titles decide.
            if (!chapterIndexes.isEmpty()) {
                boolean anyParsed = false;
                for (int i = 0; i < chapterIndexes.size(); i++) {
                    if (((Number) chapterIndexes.get(i)).intValue() != Integer.MAX_VALUE) {
                        anyParsed = true;
                        break;
                    }
                }
                // Example: sort orders 1, 2, 3 with titles 第一章, 序, 第二章 give indexes [1, MAX, 2],
                // so the sort-order sequence is kept.
                if (anyParsed && ascending) {
                    return sorted;
                }
            }
            // Falls back to the caller's original list, not the sort-order result, sorted by
            // chapter index.
            return sortByTitle(list);
        }
        return sortByTitle(list);
    }

    // Parses Chinese numerals such as 十二 or 一百零五; strings of plain digits are parsed directly.
    public static final int parseChineseNumber(String str) {
        // Any non-digit character sends the whole string to the numeral path. An all-digit or
        // empty string goes to toIntOrNull, which gives 0 here when the string is empty or too
        // large for an int.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                Map digits = MapsKt.mapOf(TuplesKt.to('零', 0), TuplesKt.to('一', 1), TuplesKt.to('二', 2),
                        TuplesKt.to('三', 3), TuplesKt.to('四', 4), TuplesKt.to('五', 5), TuplesKt.to('六', 6),
                        TuplesKt.to('七', 7), TuplesKt.to('八', 8), TuplesKt.to('九', 9), TuplesKt.to('两', 2));
                Map units = MapsKt.mapOf(TuplesKt.to('十', 10), TuplesKt.to('百', 100), TuplesKt.to('千', 1000),
                        TuplesKt.to('万', 10000), TuplesKt.to('亿', 100000000));
                int total = 0;
                int current = 0;
                // Digits set the pending value, and each unit adds pending times unit to the
                // total, with a bare unit counting as one. Trace 一百零五: 一 gives 1, 百 gives total
                // 100, 零 gives 0, 五 gives 5, result 105. Trace 十二: 十 gives total 10, 二 gives 12.
                // Characters in neither map, including ASCII digits, are skipped.
                for (int j = 0; j < str.length(); j++) {
                    char c = str.charAt(j);
                    if (digits.containsKey(c)) {
                        current = ((Number) digits.get(c)).intValue();
                    } else if (units.containsKey(c)) {
                        int unit = ((Number) units.get(c)).intValue();
                        if (current == 0) {
                            current = 1;
                        }
                        total += current * unit;
                        current = 0;
                    }
                }
                return total + current;
            }
        }
        Integer parsed = StringsKt.toIntOrNull(str);
        if (parsed != null) {
            return parsed;
        }
        return 0;
    }

    /**
     * Derives a score label from the id alone: clamp to at least 0, take modulo 3, add 91, divide
     * by 10, then keep three characters. Id 5 gives 5 % 3 = 2 and 93 / 10.0 = 9.3, so "9.3分·完结".
     * Ids of 0 or below give 9.1.
     */
    public static final String completionLabel(BookSummary bookSummary) {
        return StringsKt.take(String.valueOf((RangesKt.coerceAtLeast(bookSummary.getId(), 0) % 3 + 91) / 10.0), 3)
                + "分·完结";
    }

    /**
     * Performs a stable sort by the chapter number in each title; titles without one
     * (Integer.MAX_VALUE) go last in input order.
     */
    public static final List sortByTitle(List list) {
        return CollectionsKt.sortedWith((Iterable) list, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                return ComparisonsKt.compareValues(BookSummaryKt.chapterIndexOf(((Episode) o).getTitle()),
                        BookSummaryKt.chapterIndexOf(((Episode) o1).getTitle()));
            }
        });
    }

    /**
     * Copies the identifying and display fields from the detail, including id, source URL, source
     * id and local API base, so cacheKey and isSameBook see the same identity. The remaining
     * constructor slots are literal zeros, nulls and false.
     */
    public static final BookSummary toSummary(BookDetail bookDetail) {
        return new BookSummary(bookDetail.getId(), bookDetail.getTitle(), bookDetail.getAuthor(),
                bookDetail.getNarrator(), bookDetail.getDescription(), bookDetail.getCategoryName(),
                bookDetail.getCoverKey(), bookDetail.getCoverUrl(), bookDetail.getSourceUrl(),
                bookDetail.getSourceId(), 0, null, null, null, null, null, null, null, null,
                bookDetail.getType(), null, 0, 0, 0L, false, 0, bookDetail.getLocalDetailApiBase());
    }
}
