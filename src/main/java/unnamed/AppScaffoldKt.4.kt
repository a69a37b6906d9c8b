package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

@Composable
fun drawBottomTabIcon(tab: IconKind, selected: Boolean) {
    val iconColor = if (selected) Color(0xFFFFB300) else Color(0xFF4A4A4A)
    // Unselected alpha is 0, but the circle is only drawn when selected anyway.
    val bgTint = Color(0xFFFFB300).copy(alpha = if (selected) 0.15f else 0f)
    Canvas(modifier = Modifier.size(28.dp)) {
        val w = size.width
        val h = size.height
        val bgRadius = w * 0.45f
        val bgCenter = Offset(w / 2, h / 2)
        // Background tint when selected
        if (selected) {
            drawCircle(color = bgTint, radius = bgRadius, center = bgCenter)
        }
        // Draw icon
        val iconSize = w * 0.5f
        // Worked example at density 2: the 28.dp canvas gives w = h = 56 px, so bgRadius = 25.2,
        // iconSize = 28 and padding = 14. The icon is centred with a quarter of the width on each
        // side.
        val padding = (w - iconSize) / 2
        // This stroke width and the 1f–8f offsets and sizes below are raw pixels. They keep the
        // same pixel size on any density, while shapes built from w and iconSize scale.
        val stroke = 1.6f
        when (tab) {
            IconKind.Bookstore -> {
                // Store / shop front icon
                val path = Path().apply {
                    // Roof
                    moveTo(padding, padding + iconSize * 0.3f)
                    lineTo(padding + iconSize * 0.15f, padding)
                    lineTo(padding + iconSize * 0.85f, padding)
                    lineTo(padding + iconSize, padding + iconSize * 0.3f)
                    // Walls
                    moveTo(padding + iconSize * 0.2f, padding + iconSize * 0.3f)
                    lineTo(padding + iconSize * 0.2f, padding + iconSize)
                    lineTo(padding + iconSize * 0.8f, padding + iconSize)
                    lineTo(padding + iconSize * 0.8f, padding + iconSize * 0.3f)
                    // Door
                    moveTo(padding + iconSize * 0.35f, padding + iconSize * 0.65f)
                    lineTo(padding + iconSize * 0.35f, padding + iconSize)
                    lineTo(padding + iconSize * 0.65f, padding + iconSize)
                    // The close() below ends only the door subpath, drawing a line back to its
                    // last moveTo point, which becomes the door's top edge. Roof and walls stay
                    // open strokes.
                    lineTo(padding + iconSize * 0.65f, padding + iconSize * 0.65f)
                    // Close the shape
                    close()
                }
                drawPath(path, iconColor, style = Stroke(width = stroke, cap = StrokeCap.Square))
            }
            IconKind.Bookshelf -> {
                // Open book / bookshelf icon
                val bookW = iconSize * 0.35f
                // Two pages of 35% each with a 10% gap span 80% of iconSize from the left edge, so
                // the drawing sits slightly left of centre.
                val gap = iconSize * 0.1f
                val left = padding
                val bookTop = padding
                // Left page
                drawRoundRect(
                    color = iconColor, topLeft = Offset(left, bookTop + iconSize * 0.05f),
                    size = Size(bookW, iconSize * 0.9f),
                    cornerRadius = CornerRadius(2f, 2f)
                )
                // Right page
                drawRoundRect(
                    color = iconColor,
                    topLeft = Offset(left + bookW + gap, bookTop + iconSize * 0.05f),
                    size = Size(bookW, iconSize * 0.9f),
                    cornerRadius = CornerRadius(2f, 2f)
                )
                // Spine
                drawRoundRect(
                    color = iconColor, topLeft = Offset(left - 1f, bookTop),
                    size = Size(bookW + gap + 3f, 3f),
                    cornerRadius = CornerRadius(1.5f, 1.5f)
                )
            }
            IconKind.Welfare -> {
                // Gift box icon
                val bx = padding + iconSize * 0.1f
                val bw = iconSize * 0.8f
                // The body starts 40% down and is 60% tall, so it ends exactly at padding +
                // iconSize. The lid then overhangs it by 2f on each side and above.
                val by = padding + iconSize * 0.4f
                val bh = iconSize * 0.6f
                // Box body
                drawRoundRect(
                    color = iconColor, topLeft = Offset(bx, by),
                    size = Size(bw, bh),
                    cornerRadius = CornerRadius(3f, 3f)
                )
                // Lid
                drawRoundRect(
                    color = iconColor, topLeft = Offset(bx - 2f, by - 2f),
                    size = Size(bw + 4f, 5f),
                    cornerRadius = CornerRadius(2f, 2f)
                )
                // Ribbon vertical
                val ribbonX = bx + bw / 2 - 2f
                // ribbonX is the box centre minus 2f, so this 4f-wide strip is centred on the box.
                drawRoundRect(
                    color = iconColor, topLeft = Offset(ribbonX, by),
                    size = Size(4f, bh - 2f),
                    cornerRadius = CornerRadius(2f, 2f)
                )
                // Bow
                drawRoundRect(
                    color = iconColor, topLeft = Offset(bx + bw / 2 - 8f, by - 7f),
                    size = Size(8f, 8f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
            }
            IconKind.Settings -> {
                // Gear icon
                val cx = w / 2
                val cy = h / 2
                val gearR = iconSize * 0.38f
                val innerR = iconSize * 0.2f
                val toothCount = 8
                val toothLen = iconSize * 0.14f
                // Outer ring
                drawCircle(color = iconColor, radius = gearR, center = Offset(cx, cy), style = Stroke(width = stroke))
                // Inner hole
                drawCircle(color = iconColor, radius = innerR, center = Offset(cx, cy), style = Stroke(width = stroke))
                // Teeth
                for (i in 0 until toothCount) {
                    // Eight teeth at 45° steps. Angle 0 points along +x, and since y grows
                    // downward, larger angles turn clockwise. Each tooth starts on the ring at
                    // gearR and extends toothLen outward.
                    val angle = (2 * PI * i / toothCount).toFloat()
                    val x1 = cx + gearR * cos(angle)
                    val y1 = cy + gearR * sin(angle)
                    val x2 = cx + (gearR + toothLen) * cos(angle)
                    val y2 = cy + (gearR + toothLen) * sin(angle)
                    drawLine(color = iconColor, start = Offset(x1, y1), end = Offset(x2, y2), strokeWidth = stroke)
                }
            }
            IconKind.ChuanShu -> {
                // Scroll / parchment icon
                val sLeft = padding + iconSize * 0.1f
                val sTop = padding + iconSize * 0.1f
                val sW = iconSize * 0.8f
                val sH = iconSize * 0.8f
                val rollR = 2.5f
                // Top roll
                drawRoundRect(
                    color = iconColor, topLeft = Offset(sLeft, sTop - 1f),
                    size = Size(sW, 5f),
                    cornerRadius = CornerRadius(rollR, rollR)
                )
                // Body
                drawRoundRect(
                    color = iconColor, topLeft = Offset(sLeft + 2f, sTop + 3f),
                    size = Size(sW - 4f, sH - 5f),
                    cornerRadius = CornerRadius(1f, 1f)
                )
                // Bottom roll
                drawRoundRect(
                    color = iconColor, topLeft = Offset(sLeft, sTop + sH - 2f),
                    size = Size(sW, 5f),
                    cornerRadius = CornerRadius(rollR, rollR)
                )
                // Text lines
                for (i in 0 until 3) {
                    // For i = 0, 1, 2, the lines sit at 25%, 45% and 65% of sH below sTop.
                    val ly = sTop + sH * 0.25f + i * sH * 0.2f
                    drawLine(
                        color = iconColor.copy(alpha = 0.5f),
                        start = Offset(sLeft + 5f, ly),
                        end = Offset(sLeft + sW - 5f, ly),
                        strokeWidth = 1.2f
                    )
                }
            }
        }
    }
}

/**
 * Parses the tab visibility flags and returns the list of visible tabs.
 */
fun parseVisibleTabs(tabVisibility: String): List<IconKind> {
    val tabs = mutableListOf<IconKind>()
    if (tabVisibility.isEnabledAt(0)) tabs.add(IconKind.Bookstore)
    if (tabVisibility.isEnabledAt(1)) tabs.add(IconKind.Bookshelf)
    // Flags are not read in index order: index 4 is checked before 2 and 3, so ChuanShu lands
    // between Bookshelf and Welfare. List order follows these checks, and the list is empty when
    // no flag is enabled.
    if (tabVisibility.isEnabledAt(4)) tabs.add(IconKind.ChuanShu)
    if (tabVisibility.isEnabledAt(2)) tabs.add(IconKind.Welfare)
    if (tabVisibility.isEnabledAt(3)) tabs.add(IconKind.Settings)
    return tabs
}

/**
 * Clears the summary panel flag and resumes the reading session.
 */
fun showSummaryPanel(
    showSummaryPanel: MutableState<Boolean>,
    f1: ChatRepository,
    summary: BookSummary,
    episode: Episode,
    n1: AudioPlayer,
    api: AudioApi,
    wasPlaying: MutableState<Boolean>,
    playMode: MutableState<Int>,
    dailyReadingMinSeconds: MutableState<Int>,
    rewardedAdOpened: MutableState<Boolean>,
    summaryReward: MutableState<Boolean>
) {
    // The panel flag is cleared before the session resumes, and the same playback and reward
    // states are passed straight through.
    setFlag2(showSummaryPanel, false)
    resumeReadingSession(
        f1, summary, episode, n1, api,
        wasPlaying, playMode, dailyReadingMinSeconds, rewardedAdOpened, summaryReward
    )
}

// ── Bottom bar: player controls and tab navigation ──
@Composable
fun AppScaffoldContent(
    currentPage: MutableState<NavRoute>,
    currentTab: MutableState<IconKind>,
    showReadingSummary: MutableState<Boolean>,
    n1: AudioPlayer,
    f1: ChatRepository,
    tw: BookshelfStore,
    api: AudioApi,
    adManager: AdManager,
    visibleTabs: List<IconKind>,
    pendingReadSummary: MutableState<Boolean>,
    currentSummary: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    isPlaying: MutableState<Boolean>,
    activePlaybackSource: MutableState<String>,
    initialEpisodeIndex: MutableState<Int>,
    isSearchingBookSources: MutableState<Boolean>,
    selectedChapterSource: MutableState<String>,
    sourceNovelUrl: MutableState<String>,
    isLoadingChapters: MutableState<Boolean>,
    sourceLoadError: MutableState<String>,
    isLoadingWelfareChapters: MutableState<Boolean>,
    isExploreActive: MutableState<Boolean>,
    exploreActiveTitle: MutableState<String>,
    detailBookSummary: MutableState<BookSummary?>,
    wpChapters: SnapshotStateList<Episode>,
    readerChapters: SnapshotStateList<Episode>,
    readerSummary: MutableState<BookSummary?>,
    readerInitialChapterIndex: MutableState<Int>,
    readerBackDestination: MutableState<NavRoute>,
    recommendLoadAttempted: MutableState<Boolean>,
    recommendLoadFailed: MutableState<Boolean>
) {
    // The object routes are compared with ==. Reader, Detail, WelfareDetail and
    // WelfareReaderScreen are matched by type with `is`.
    if (getPage(currentPage) == NavRoute.Playback || getPage(currentPage) == NavRoute.Listen ||
        getPage(currentPage) == NavRoute.PreAd || getPage(currentPage) == NavRoute.Welfare ||
        getPage(currentPage) is NavRoute.Reader || getPage(currentPage) is NavRoute.Detail ||
        getPage(currentPage) is NavRoute.WelfareDetail ||
        getPage(currentPage) is NavRoute.WelfareReaderScreen
    ) {
        // No bottom bar on full-screen pages
    } else if (getPage(currentPage) == NavRoute.Main && getTab(currentTab) == IconKind.Bookshelf && getFlag(showReadingSummary)) {
        // No bottom bar over the bookshelf reading summary
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .navigationBarsPadding()
        ) {
            // Only the Main page's Bookstore tab drops the header. Every other page that reaches
            // this point shows it above the player controls.
            if (getPage(currentPage) == NavRoute.Main && getTab(currentTab) == IconKind.Bookstore) {
                // The bookstore tab shows no header above the player controls
            } else {
                BottomBarHeader({ toggleStatus(currentPage, pendingReadSummary) })
            }
            playbackControls(
                getSummary(currentSummary),
                getEpisode(currentEpisode),
                n1,
                readBoolean(isPlaying),
                { markPlaying(currentPage) },
                {
                    // handlePlayAction receives the MutableState holders themselves, so it can
                    // change playback, loading and navigation state directly.
                    handlePlayAction(
                        n1, activePlaybackSource, isPlaying, currentSummary, initialEpisodeIndex,
                        currentEpisode, isSearchingBookSources, selectedChapterSource, sourceNovelUrl,
                        isLoadingChapters, sourceLoadError, isLoadingWelfareChapters, isExploreActive,
                        f1, currentPage, exploreActiveTitle, detailBookSummary, wpChapters, tw,
                        readerChapters, readerSummary, readerInitialChapterIndex, readerBackDestination,
                        adManager, api
                    )
                }
            )
            bottomNavigationBar(getTab(currentTab), visibleTabs) { tab ->
                selectBottomTab(showReadingSummary, recommendLoadAttempted, recommendLoadFailed, currentTab, currentPage, tab)
            }
        }
    }
}

fun isReadingSummary(summary: BookSummary): Boolean {
    // A "welfare" source always counts. Any other summary needs a non-blank URL, type "reading"
    // and an id equal to the URL's String.hashCode(), so a reading summary whose id was set
    // another way does not match. The blank check also keeps hashCode off a null URL.
    return summary.source == "welfare" || (!summary.sourceUrl.isNullOrBlank() && summary.type == "reading" && summary.id == summary.sourceUrl.hashCode())
}

/**
 * Returns to the main page on the given tab and bumps the counter.
 */
fun openMainTab(
    tab: IconKind,
    currentPage: MutableState<NavRoute>,
    currentTab: MutableState<IconKind>,
    dayCount: MutableState<Int>
) {
    setPage(currentPage, NavRoute.Main)
    setTab(currentTab, tab)
    // The counter goes up on every call, even when returning to the tab already shown.
    setDays(dayCount, getDays(dayCount) + 1)
}

fun emptyAction() {
}

fun getDays(state: MutableState<Int>): Int {
    return state.value
}
