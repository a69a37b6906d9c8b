/*
 * Root Compose scaffold of the app, plus the top-level helpers its pages call to navigate, keep
 * book lists, unlock books and start reading or playback. Navigation works by overwriting a
 * MutableState<PageState>. Book lists are SnapshotStateLists that are saved through BookshelfStore
 * right after each change. AppScaffold creates the shared objects and state once with remember. It
 * then launches effects that load the shelves, settle the startup ad config, poll the remote
 * config and advance to the next episode, and hands all of this to AppScaffoldContent for the
 * bottom bar and the body. Reading, listening and playback first check isEpisodeUnlocked, which
 * reads an in-memory set of book ids. A locked book stores the request in pending states and
 * raises a confirm dialog, or runs the rewarded-ad loop. That loop (showReadAd,
 * continueRewardedAdLoop, endAdLoop) shares one BooleanHolder and one IntHolder, so its completion
 * callback runs at most once.
 */
package unnamed

import android.util.Log
import com.priratra.chengziqipao.backgroundImageUrls
import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorTargetType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorType
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.InterstitialAdManager
import com.priratra.chengziqipao.ReaderProgressState
import com.priratra.chengziqipao.backgroundImageUrls
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Switches the route to a text-detail page that carries the title and url; setPlayState performs
 * the actual write to the route state.
 */
fun openWebPage(currentRoute: MutableState<PageState>, title: String, url: String) {
    setPlayState(currentRoute, PageState.TextDetail(title, url))
}

/**
 * Plain setter, so that callers holding only the state can update it without reading it first.
 */
fun updateFloatState(state: MutableState<Float>, value: Float) {
    state.value = value
}

// Boxes the ad loop shares with its callbacks: whether it ended, and how many ads it showed.
class BooleanHolder(var value: Boolean = false)

/**
 * Passed by reference through every step of one ad loop. The loop increments it before each
 * showRewardedAd call, so the count it logs includes an ad that failed part way.
 */
class IntHolder(var value: Int = 0)

// Shows up to maxAds rewarded ads in a row, then runs onDone.
fun showReadAd(manager: AdManager, scope: CoroutineScope, maxAds: Int, placement: String, onDone: () -> Unit) {
    /**
     * A fresh counter and flag for each call, so two ad runs started one after another never share
     * progress or end each other early.
     */
    val count = IntHolder()
    /**
     * Timing arguments: wait 500 ms before the first readiness check for a later ad, give up once
     * 20000 ms of polling has passed, and check every 200 ms. That makes about a hundred checks at
     * most per later ad.
     */
    continueRewardedAdLoop(BooleanHolder(), count, maxAds, manager, placement, scope, onDone, 500L, 20000L, 200L)
}


// Exact title match first, then a match where either title contains the other.
fun findEpisodeByTitle(episodes: List<Episode>, title: String?): Episode? {
    // A null or blank title matches nothing, even if some episode has a blank title.
    if (title != null && !title.isBlank()) {
        val exact = episodes.firstOrNull { it.title == title }
        if (exact == null) {
            // Substring fallback in both directions, first hit in list order. For example, the
            // title "Part 3" matches an episode titled "Part 3 (end)", and so does the reverse.
            return episodes.firstOrNull { it.title.contains(title) || title.contains(it.title) }
        }
        return exact
    }
    return null
}

/**
 * Opens the sheet by setting its visibility flag; hideSheet clears the same flag.
 */
fun showSheet(sheetVisible: MutableState<Boolean>) {
    setVisible(sheetVisible, true)
}

/**
 * Resets navigation to the single Main page instance.
 */
fun navigateMain(currentRoute: MutableState<PageState>) {
    setPlayState(currentRoute, PageState.Main.INSTANCE)
}

fun readIntState(state: MutableState<Int>): Int {
    return state.value
}

/**
 * Ends the loop with runCallback false, so onDone is skipped. After a failed ad the reader or
 * listen page that onDone would open is not opened.
 */
fun stopAdLoop(flag: BooleanHolder, count: IntHolder, onDone: () -> Unit, reason: String) {
    endAdLoop(flag, count, onDone, false, reason)
}




/**
 * Starts listening to a book. When an ad is still required, the session only begins from
 * showReadAd's onDone, where resumeAfterListenAd clears the flag and unlocks the book first.
 * Otherwise the session starts at once.
 */
fun startListenFlow(
    maxAds: Int,
    adRequired: MutableState<Boolean>,
    scope: CoroutineScope,
    player: AudioPlayer,
    api: AudioApi,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>,
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>,
    manager: AdManager,
    summary: BookSummary,
    episode: Episode?
) {
    // The flag is read once here. Clearing it happens inside the ad callback, so a second tap
    // before the ads finish would start another ad loop.
    if (getBooleanValue(adRequired)) {
        showReadAd(manager, scope, maxAds, "REWARDED_LISTEN") {
            resumeAfterListenAd(
                adRequired, scope, summary, episode, player, api,
                errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute
            )
        }
        // Without this return the session would start now and again after the ads.
        return
    }
    resumeReadingSession(
        scope, summary, episode, player, api,
        errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute
    )
}


/**
 * Order matters: the current route is saved as the return route before it is overwritten with
 * Listen. Swapping the two lines would save Listen as its own return route.
 */
fun openListenKeepingRoute(currentRoute: MutableState<PageState>, returnRoute: MutableState<PageState>) {
    setPlayState(returnRoute, getPlayState(currentRoute))
    setPlayState(currentRoute, PageState.Listen.INSTANCE)
}

fun updateIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

// Ends the ad loop once; onDone only runs when runCallback is set.
fun endAdLoop(flag: BooleanHolder, count: IntHolder, onDone: () -> Unit, runCallback: Boolean, reason: String) {
    // The flag guards every exit path. A failure callback that arrives after a timeout already
    // ended the loop only returns, so the log prints once and onDone runs at most once.
    if (!flag.value) {
        flag.value = true
        // The log line joins the reason with the number of ads started so far.
        val message = "[AdLoop] " + reason + "\uff0c\u5df2\u5c55\u793a " + count.value + " \u652f"
        println(message)
        if (runCallback) {
            onDone()
        }
    }
}


/**
 * Delegates to toggleFavorite2, which gives a blank or null type the default "reading".
 */
fun toggleFavoriteAction(
    books: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    tracker: UserBehaviorTracker,
    summary: BookSummary
) {
    toggleFavorite2(books, store, tracker, summary)
}

/**
 * Everything runs inside one coroutine on scope. The route changes to Listen only after the detail
 * fetch has finished or failed, and it changes even when no chapters were found.
 */
fun resumeReadingSession(
    scope: CoroutineScope,
    summary: BookSummary,
    episode: Episode?,
    player: AudioPlayer,
    api: AudioApi,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>,
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>
) {
    scope.launch {
        // A failing fetch becomes null instead of an exception, so the chapter list below is
        // simply empty.
        val detail: BookDetail? = runCatching { api.fetchBookDetail(summary) }.getOrNull()
        // Chapters are sorted by sortOrder before any index is taken, so selectedIndex refers to
        // this sorted order, and that is the order ReaderSettings receives.
        val chapters = detail?.episodes.orEmpty().sortedBy { it.sortOrder }
        val savedState = ChapterContent.loadReaderProgress(summary.id)
        // A saved id may be the chapter's own id or the hashCode of its source page url, so a
        // chapter matches on either.
        val savedEpisode = savedState?.episodeId?.let { savedId ->
            chapters.firstOrNull { ch -> ch.id == savedId || ch.sourcePageUrl?.hashCode() == savedId }
        }
        // Priority of the starting chapter: the caller's episode, then the saved one, then the
        // first chapter. With an empty list and no episode it is null.
        val selectedEpisode = episode ?: savedEpisode ?: chapters.firstOrNull()
        // Matches by id, or by a non-blank page url equal to the chosen one. No match gives -1,
        // which coerceAtLeast turns into 0, so the first chapter opens. An empty list also yields
        // 0.
        val selectedIndex = chapters.indexOfFirst { ch ->
            (selectedEpisode != null && ch.id == selectedEpisode.id) ||
                    (!ch.sourcePageUrl.isNullOrBlank() && ch.sourcePageUrl == selectedEpisode?.sourcePageUrl)
        }.coerceAtLeast(0)
        // The saved position only applies when the chosen chapter is the saved one. For example,
        // if the caller passed a different episode, reading starts at position 0 of that chapter.
        val savedPos = if (savedEpisode != null && selectedEpisode == savedEpisode) {
            savedReadPosition(savedState)
        } else {
            0
        }
        // Any playing audio is stopped, and the error, loading and ready flags are reset, before
        // ReaderSettings takes over for read-aloud.
        player.stop()
        setMessage(errorMessage, null)
        setVisible(isLoading, false)
        setVisible(isAudioReadyToPlay, false)
        ReaderSettings.open(summary, chapters, selectedIndex, "", savedPos)
        // Back from the listen page leads to this book's detail page, whatever page the session
        // was started from.
        setPlayState(
            backRoute,
            PageState.Detail(summary.id, false, summary.type, summary)
        )
        setPlayState(currentRoute, PageState.Listen.INSTANCE)
    }
}

/**
 * Removes every entry with the book's id, duplicates included, then saves the whole shelf.
 */
fun removeBook(books: SnapshotStateList<BookSummary>, store: BookshelfStore, summary: BookSummary) {
    books.removeAll { isSameBook(summary, it) }
    store.saveShelf(books)
}

fun hideSheet(sheetVisible: MutableState<Boolean>) {
    setVisible(sheetVisible, false)
}


// Shows the first ad at once; each further ad waits until one is ready or the timeout passes.
fun continueRewardedAdLoop(
    flag: BooleanHolder,
    count: IntHolder,
    maxAds: Int,
    manager: AdManager,
    placement: String,
    scope: CoroutineScope,
    onDone: () -> Unit,
    initialDelayMs: Long,
    waitTimeoutMs: Long,
    pollIntervalMs: Long
) {
    // The loop already ended through the limit, a timeout or a failure. This guards completion
    // callbacks that arrive late.
    if (flag.value) {
        return
    }
    // Example with maxAds 2: the first call shows ad 1 and sets the count to 1. Its completion
    // comes back here, sees 1 < 2 and polls for ad 2. After ad 2 the count is 2, so the next pass
    // ends with onDone. A maxAds of 0 or less runs onDone at once without any ad.
    val shown = count.value
    if (shown >= maxAds) {
        endAdLoop(flag, count, onDone, true, "\u5df2\u62c9\u6ee1 " + maxAds + " \u652f")
        return
    }
    // The first ad is requested without a readiness check. The count is raised before showing, so
    // the re-entry from its completion takes the polling path.
    if (shown == 0) {
        count.value = shown + 1
        // Completion goes through continueAdLoopCallback back into this function. A failure stops
        // the loop without running onDone.
        manager.showRewardedAd(
            placement,
            {
                continueAdLoopCallback(
                    flag, count, maxAds, manager, placement, scope, onDone,
                    initialDelayMs, waitTimeoutMs, pollIntervalMs
                )
            },
            { stopAdLoop(flag, count, onDone, "\u5e7f\u544a\u5c55\u793a\u5931\u8d25") }
        )
        return
    }
    // Later ads poll inside a coroutine. After initialDelayMs, readiness is checked every
    // pollIntervalMs until an ad is ready or the polling time reaches waitTimeoutMs.
    scope.launch {
        delay(initialDelayMs)
        var waited = 0L
        while (true) {
            // Leaving the loop on timeout also passes through here. The readiness check below then
            // decides whether that was a timeout or an ad that became ready.
            if (manager.isRewardAdReady() || waited >= waitTimeoutMs) {
                // Another path may have ended the loop while this coroutine was waiting.
                if (flag.value) {
                    return@launch
                }
                // A timeout still runs onDone, so the user goes on after fewer than maxAds ads.
                if (!manager.isRewardAdReady()) {
                    endAdLoop(
                        flag, count, onDone, true,
                        "\u540e\u7eed\u6fc0\u52b1\u5e7f\u544a " + waitTimeoutMs
                                + "ms \u5185\u672a\u5c31\u7eea\uff0c\u7ed3\u675f\u5faa\u73af"
                    )
                    return@launch
                }
                // Raised before showing, as for the first ad. The failure message therefore quotes
                // this ad's number.
                count.value++
                manager.showRewardedAd(
                    placement,
                    {
                        // Completion re-enters the loop, which either ends at the limit or polls
                        // for the next ad.
                        continueRewardedAdLoop(
                            flag, count, maxAds, manager, placement, scope, onDone,
                            initialDelayMs, waitTimeoutMs, pollIntervalMs
                        )
                    },
                    {
                        // An ad that failed or was left part way ends the loop without onDone.
                        stopAdLoop(
                            flag, count, onDone,
                            "\u7b2c " + count.value + " \u652f\u4e2d\u9014\u9000\u51fa\uff0c\u7ed3\u675f\u5faa\u73af"
                        )
                    }
                )
                return@launch
            }
            // waited only adds the poll intervals. It counts neither initialDelayMs nor the time
            // spent in isRewardAdReady, so the real wait is a bit longer than waitTimeoutMs.
            delay(pollIntervalMs)
            waited += pollIntervalMs
        }
    }
}

/**
 * Thin forwarder to isSameEpisode, with the same id-then-url rule.
 */
fun isSameEpisodeBridge(episode: Episode?, other: Episode?): Boolean {
    return isSameEpisode(episode, other)
}


/**
 * Opens the reader for the selected book and episode. If an ad is still required, it opens only
 * after the ad loop succeeds.
 */
fun startReaderFlow(
    maxAds: Int,
    selectedSummary: MutableState<BookSummary?>,
    selectedEpisode: MutableState<Episode?>,
    adRequired: MutableState<Boolean>,
    recentReads: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>,
    manager: AdManager,
    scope: CoroutineScope
) {
    // With no selected book nothing happens, and no ad is shown either.
    val summary = readSummary(selectedSummary) ?: return
    val episode = readEpisode(selectedEpisode)
    // When an ad is required, the reader opens from the loop's onDone through resumeAfterReaderAd.
    // An ad failure therefore leaves the current page as it was.
    if (getBooleanValue(adRequired)) {
        showReadAd(manager, scope, maxAds, "REWARDED_READER") {
            resumeAfterReaderAd(adRequired, recentReads, summary, episode, store, shelfBooks, backRoute, currentRoute)
        }
        return
    }
    updateProgress(recentReads, summary, episode, store, shelfBooks, backRoute, currentRoute)
}

/**
 * Book identity is the id alone. Titles and source urls are not compared.
 */
fun isSameBook(summary: BookSummary, other: BookSummary): Boolean {
    return other.id == summary.id
}

/**
 * Unlike openListenKeepingRoute, the return route here is always Main, whatever page was current.
 */
fun openListenFromMain(returnRoute: MutableState<PageState>, currentRoute: MutableState<PageState>) {
    setPlayState(returnRoute, PageState.Main.INSTANCE)
    setPlayState(currentRoute, PageState.Listen.INSTANCE)
}




/**
 * Records the book in the recent list with this episode's title and the current time. If the book
 * is on the shelf, it also stamps the shelf entry's time. Both lists are saved, the back route is
 * set to the book's detail page, and the Reader route opens.
 */
fun updateProgress(
    recentReads: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>
) {
    // One timestamp is used for both lists, so the recent entry and the shelf entry carry the same
    // time.
    val now = now()
    moveToFront(recentReads, summary.copy(lastEpisodeTitle = episode?.title, lastListenedAtMillis = now))
    store.saveRecentBooks(recentReads)

    // takeIf turns the -1 of a missing book into null, so books that are not on the shelf leave
    // the shelf and its file untouched.
    val shelfIndex = shelfBooks.indexOfFirst { it.id == summary.id }.takeIf { it >= 0 }
    if (shelfIndex != null) {
        shelfBooks[shelfIndex] = shelfBooks[shelfIndex].copy(lastListenedAtMillis = now)
        store.saveShelf(shelfBooks)
    }

    setPlayState(backRoute, PageState.Detail(summary.id, false, summary.type, summary))
    // The Reader route carries the episode id or null. Nothing else of the episode is passed on
    // here.
    setPlayState(currentRoute, PageState.Reader(summary, episode?.id))
    // An interstitial is requested only when an activity is available. With no activity,
    // navigation still happens.
    getActivity()?.let { InterstitialAdManager.getInstance().showInterstitialOnClickNovel(it, true) }
}

/**
 * Same rule as removeBook, applied to the recent list and saved with saveRecentBooks.
 */
fun removeRecentBook(recentReads: SnapshotStateList<BookSummary>, store: BookshelfStore, summary: BookSummary) {
    recentReads.removeAll { isSameBook(summary, it) }
    store.saveRecentBooks(recentReads)
}

fun hideDialog(dialogVisible: MutableState<Boolean>) {
    setVisible(dialogVisible, false)
}

fun readNavRoute(state: MutableState<PageState>): PageState {
    return state.value
}

// Prefers a positive scroll hint; a char offset only counts above 50.
fun savedReadPosition(state: ReaderProgressState?): Int {
    // Example: scrollHint 120 returns 120. scrollHint 0 with charOffset 40 returns 0. A null
    // scrollHint with charOffset 300 returns 300.
    state?.scrollHint?.takeIf { it > 0 }?.let { return it }
    state?.charOffset?.takeIf { it > 50 }?.let { return it.coerceAtLeast(0) }
    // A null state, or values that pass neither test, start reading at position 0.
    return 0
}

fun resumeTitleBridge(
    recentReads: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary
): String? {
    // Forwards to findLastEpisodeTitle with both lists and the book.
    return findLastEpisodeTitle(recentReads, shelfBooks, summary)
}

fun continueAdLoopCallback(
    flag: BooleanHolder,
    count: IntHolder,
    maxAds: Int,
    manager: AdManager,
    placement: String,
    scope: CoroutineScope,
    onDone: () -> Unit,
    initialDelayMs: Long,
    waitTimeoutMs: Long,
    pollIntervalMs: Long
) {
    // Carries the same holders and timings into the next pass, so the flag and count stay shared
    // across every ad of one run.
    continueRewardedAdLoop(
        flag, count, maxAds, manager, placement, scope, onDone, initialDelayMs, waitTimeoutMs, pollIntervalMs
    )
}


@Composable
internal fun bottomNavItemContent(kind: IconKind, selected: Boolean) {
    // The tab icon itself is drawn by drawBottomTabIcon, which takes the kind and the selection.
    drawBottomTabIcon(kind, selected)
}

@Composable
internal fun bottomNavItemLabel(kind: IconKind, selected: Boolean) {
    // The label is the tab's own label text, semi-bold when selected and medium otherwise.
    Text(
        text = kind.label,
        fontSize = 12.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium
    )
}
/**
 * A book counts as a welfare book either by its source tag or when its id equals the hashCode of
 * its non-blank sourceUrl. That second rule covers entries whose source tag is missing.
 */
internal fun isWelfareBook(book: BookSummary): Boolean {
    return book.source == "welfare" || (!book.sourceUrl.isNullOrBlank() && book.id == book.sourceUrl.hashCode())
}

@Composable
internal fun bottomNavigationBar(
    selectedTab: IconKind,
    readingBooks: List<IconKind>,
    onTabSelected: (IconKind) -> Unit
) {
    // Gold is used for the selected tab and dark grey for the others. They are passed as the item
    // colors below.
    val gold = Color(0xFFFFB300)
    val dark = Color(0xFF333333)
    NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
        // readingBooks is the list of visible tabs, in display order.
        bottomNavigationItems(
            readingBooks = readingBooks,
            selectedTab = selectedTab,
            onTabSelected = onTabSelected,
            goldRingColor = gold,
            blueRingColor = dark
        )
    }
}

// One item per visible tab: its icon and label, gold when selected.
@Composable
internal fun RowScope.bottomNavigationItems(
    readingBooks: List<IconKind>,
    selectedTab: IconKind,
    onTabSelected: (IconKind) -> Unit,
    goldRingColor: Color,
    blueRingColor: Color
) {
    // Only the tabs in the list get items. A selectedTab that is not in the list leaves every item
    // unselected.
    readingBooks.forEach { kind ->
        val selected = kind == selectedTab
        // indicatorColor is transparent, so the selection shows only through the gold icon and
        // label color.
        NavigationBarItem(
            selected = selected,
            onClick = { selectTab(onTabSelected, kind) },
            icon = { bottomNavItemContent(kind, selected) },
            label = { bottomNavItemLabel(kind, selected) },
            colors = NavigationBarItemDefaults.colors(
                selectedIconColor = goldRingColor, selectedTextColor = goldRingColor,
                unselectedIconColor = blueRingColor, unselectedTextColor = blueRingColor,
                indicatorColor = Color.Transparent
            )
        )
    }
}

internal fun formatDuration(ms: Long): String {
    // Whole seconds, rounded down, with minutes not capped at 60. For example, 3723500 ms is 3723
    // s, shown as 62:03. Negative input shows 0:00.
    val total = (ms.coerceAtLeast(0) / 1000).toInt()
    return "${total / 60}:${(total % 60).toString().padStart(2, '0')}"
}


/**
 * Full-screen dialog: a cropped background image, a dark scrim, and a card with a title, a message
 * and two buttons. Cancel only hides the dialog. The confirm button, enabled only while the
 * cooldown is 0, runs startChuanShuAd.
 */
@Composable
internal fun chuanShuDialogContent(
    adManager: AdManager,
    dialogVisible: MutableState<Boolean>,
    adCooldown: MutableState<Int>,
    adCooldownDuration: MutableState<Int>,
    chuanShuRewarded: MutableState<Boolean>,
    currentTab: MutableState<IconKind>,
    currentRoute: MutableState<PageState>
) {
    Box(modifier = Modifier.fillMaxSize()) {
        AsyncImage(
            model = "https://images.example/welfare/chuanshu_bg.png",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A semi-transparent black layer over the image keeps the white card readable.
        Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)))
        // Modifier order matters: padding is applied outside the clip and the background, so the
        // card keeps a 32 dp margin. The inner 24 dp padding comes after the background, so it
        // pads the content inside the card.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .navigationBarsPadding()
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xF7FFFFFF))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "\u7a7f\u8fdb\u5c0f\u8bf4",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFF222222),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "\u5316\u8eab\u4e66\u4e2d\u89d2\u8272\uff0c\u5f00\u542f\u5c5e\u4e8e\u4f60\u7684\u5947\u5999\u5267\u60c5",
                modifier = Modifier.padding(bottom = 20.dp),
                color = Color(0xFF666666),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                Button(
                    onClick = { dialogVisible.value = false },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEEEEEE),
                        contentColor = Color(0xFF666666)
                    )
                ) {
                    Text("取消")
                }
                // The button is disabled while the cooldown runs. startChuanShuAd also checks the
                // cooldown, so a click that slips through does nothing.
                Button(
                    onClick = {
                        startChuanShuAd(
                            adManager,
                            adCooldown,
                            dialogVisible,
                            adCooldownDuration,
                            chuanShuRewarded,
                            currentTab,
                            currentRoute
                        )
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    enabled = adCooldown.value == 0,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFE9B91F),
                        contentColor = Color.White
                    ),
                    contentPadding = PaddingValues(horizontal = 6.dp, vertical = 0.dp)
                ) {
                    // Shows the remaining seconds while counting down, otherwise the start label.
                    countdownLabel(adCooldown)
                }
            }
        }
    }
}

internal fun selectTab(onTabSelected: (IconKind) -> Unit, kind: IconKind) {
    // Forwards the tap to the caller, which decides what the selected tab becomes.
    onTabSelected(kind)
}

// 把书移到列表最前面（先去掉已有的同一本）
internal fun moveToFront(books: MutableList<BookSummary>, book: BookSummary) {
    // Removing by id first keeps one entry per book. The new copy replaces the old fields rather
    // than merging with them.
    books.removeAll { it.id == book.id }
    books.add(0, book)
}


internal fun isUnresolvedAudioEpisode(book: BookSummary, episode: Episode?): Boolean {
    // True for an audio book with a source url whose episode has id 0 but a page url. playFromList
    // sends such episodes to playExternalEpisode instead of loadAndPlay.
    return book.type == "audio" &&
        !book.sourceUrl.isNullOrBlank() &&
        episode != null &&
        episode.id == 0 &&
        !episode.sourcePageUrl.isNullOrBlank()
}

internal fun startChuanShuAd(
    adManager: AdManager,
    adCooldown: MutableState<Int>,
    dialogVisible: MutableState<Boolean>,
    adCooldownDuration: MutableState<Int>,
    chuanShuRewarded: MutableState<Boolean>,
    currentTab: MutableState<IconKind>,
    currentRoute: MutableState<PageState>
) {
    // Ignored while cooling down. The dialog stays as it is.
    if (adCooldown.value > 0) return
    dialogVisible.value = false
    // The cooldown starts before the ad is shown, whether the ad succeeds or not. A duration of 0
    // or less starts no cooldown.
    if (adCooldownDuration.value > 0) {
        adCooldown.value = adCooldownDuration.value
    }
    // On success the reward flag is set, the ChuanShu tab is selected and the route goes to Main.
    // Failure does nothing, so a started cooldown still runs.
    adManager.showRewardedAd("REWARDED_CHUANSHU", {
        chuanShuRewarded.value = true
        currentTab.value = IconKind.ChuanShu
        currentRoute.value = PageState.Main.INSTANCE
    }, { })
}

internal fun openPage(route: MutableState<PageState>, name: String, value: String) {
    // Same effect as openWebPage, but writes the route directly instead of going through
    // setPlayState.
    route.value = PageState.TextDetail(name, value)
}

// Icon drawing, small state helpers and a cover block.
// getCountdownSeconds and setPage are declared elsewhere in the package.
fun DrawScope.drawIcon(selected: Boolean, backgroundColor: Color, kind: IconKind, color: Color) {
    // Lines are 1.65 dp wide, or 2.2 dp when the tab is selected. All shapes use round caps and
    // joins.
    val stroke = 1.65.dp.toPx().let { if (selected) 2.2.dp.toPx() else it }
    val s = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val w = size.width
    val h = size.height
    val min = minOf(w, h)
    // A selected icon sits on a filled disc whose radius is 0.48 of the smaller side, centered in
    // the icon box.
    if (selected) drawCircle(color = backgroundColor, radius = min * 0.48f, center = Offset(w * 0.5f, h * 0.5f))
    when (kind) {
        IconKind.Bookstore -> {
            // Two mirrored page outlines meet at a spine on x = 0.5w, from 0.3h down to 0.78h. The
            // spine is then drawn again as its own line.
            val book = Path().apply {
                moveTo(w * 0.18f, h * 0.25f); quadraticBezierTo(w * 0.34f, h * 0.18f, w * 0.5f, h * 0.3f)
                lineTo(w * 0.5f, h * 0.78f); quadraticBezierTo(w * 0.34f, h * 0.66f, w * 0.18f, h * 0.74f); close()
            }
            val book2 = Path().apply {
                moveTo(w * 0.82f, h * 0.25f); quadraticBezierTo(w * 0.66f, h * 0.18f, w * 0.5f, h * 0.3f)
                lineTo(w * 0.5f, h * 0.78f); quadraticBezierTo(w * 0.66f, h * 0.66f, w * 0.82f, h * 0.74f); close()
            }
            drawPath(book, color, style = s); drawPath(book2, color, style = s)
            drawLine(color, Offset(w * 0.5f, h * 0.3f), Offset(w * 0.5f, h * 0.78f), stroke, StrokeCap.Round)
        }
        IconKind.Bookshelf -> {
            // Three spines of different heights share the bottom edge at 0.81h. For example, the
            // first starts at 0.25h + 0.07h = 0.32h and is 0.56h - 0.07h = 0.49h tall, so it ends
            // at 0.81h.
            drawRoundRect(color, Offset(w * 0.24f, h * 0.25f + h * 0.07f), Size(w * 0.15f, h * 0.56f - h * 0.07f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawRoundRect(color, Offset(w * 0.43f, h * 0.25f), Size(w * 0.18f, h * 0.56f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawRoundRect(color, Offset(w * 0.65f, h * 0.25f + h * 0.14f), Size(w * 0.14f, h * 0.56f - h * 0.14f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.47f, h * 0.39f), Offset(w * 0.56f, h * 0.39f), stroke, StrokeCap.Round)
            drawLine(color, Offset(w * 0.68f, h * 0.52f), Offset(w * 0.75f, h * 0.52f), stroke, StrokeCap.Round)
        }
        IconKind.Welfare -> {
            // A gift box from 0.48h to 0.81h with a vertical and a horizontal ribbon line, and two
            // rounded bow loops sitting just above it.
            drawRoundRect(color, Offset(w * 0.23f, h * 0.48f), Size(w * 0.54f, h * 0.33f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.5f, h * 0.48f), Offset(w * 0.5f, h * 0.81f), stroke, StrokeCap.Round)
            drawLine(color, Offset(w * 0.23f, h * 0.6f), Offset(w * 0.77f, h * 0.6f), stroke, StrokeCap.Round)
            val bow = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            drawRoundRect(color, Offset(w * 0.31f, h * 0.28f), Size(w * 0.19f, h * 0.18f), bow, s)
            drawRoundRect(color, Offset(w * 0.5f, h * 0.28f), Size(w * 0.19f, h * 0.18f), bow, s)
        }
        IconKind.ChuanShu -> {
            // A book outline with a center line, plus a four-pointed star near the top right. Its
            // eight vertices alternate between tips and inner corners.
            drawRoundRect(color, Offset(w * 0.22f, h * 0.34f), Size(w * 0.56f, h * 0.46f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.5f, h * 0.34f), Offset(w * 0.5f, h * 0.8f), stroke, StrokeCap.Round)
            val star = Path().apply {
                moveTo(w * 0.78f, h * 0.12f); lineTo(w * 0.82f, h * 0.22f); lineTo(w * 0.92f, h * 0.26f); lineTo(w * 0.82f, h * 0.3f)
                lineTo(w * 0.78f, h * 0.4f); lineTo(w * 0.74f, h * 0.3f); lineTo(w * 0.64f, h * 0.26f); lineTo(w * 0.74f, h * 0.22f); close()
            }
            drawPath(star, color, style = s)
        }
        IconKind.Settings -> {
            val center = Offset(w * 0.5f, h * 0.52f)
            // Each tooth is a short radial line from 0.32 to 0.39 of the smaller side, so it
            // sticks out past the 0.27 ring drawn below.
            val inner = min * 0.39f
            val outer = min * 0.32f
            // Eight gear teeth, one every 45 degrees
            repeat(8) { i ->
                val a = (i * (PI / 4)).toFloat()
                drawLine(color, Offset(center.x + cos(a) * outer, center.y + sin(a) * outer), Offset(center.x + cos(a) * inner, center.y + sin(a) * inner), stroke, StrokeCap.Round)
            }
            // An outer ring, then a small hub circle, both stroked with the same width as the
            // teeth.
            drawCircle(color, min * 0.27f, center = center, style = s)
            drawCircle(color, min * 0.095f, center = center, style = s)
        }
    }
}

@Composable fun CoverBlock(text: String, modifier: Modifier = Modifier, circle: Boolean = false) {
    // Placeholder cover: at most the first four characters of the text, centered over a fixed
    // three-color gradient. The shape is a circle or an 8 dp rounded rectangle, and the text is
    // limited to two lines with an ellipsis.
    Box(modifier.clip(if (circle) CircleShape else RoundedCornerShape(8.dp)).background(Brush.linearGradient(listOf(Color(0xFFB62323), Color(0xFFE0B044), Color(0xFF2D2F31)))).padding(8.dp), contentAlignment = Alignment.Center) { Text(text.take(4), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis) }
}

// A position outside the string counts as enabled
fun String.isEnabledAt(index: Int): Boolean = (getOrElse(index) { '1' } == '1')

@Composable fun RowScope.countdownLabel(state: MutableState<Int>) {
    // Positive values show as seconds with an "s" suffix. Zero or less shows the fixed start
    // label.
    Text(if (readIntState(state) > 0) "${readIntState(state)}s" else "立即开启", fontSize = 14.sp, softWrap = false, maxLines = 1)
}

/**
 * Selects a book by writing it into the nullable summary state.
 */
fun setSummary(state: MutableState<BookSummary?>, summary: BookSummary) { state.value = summary }

fun setDays(state: MutableState<Int>, days: Int) { state.value = days }

/**
 * Extension form of navigating home: the receiver route becomes Main.
 */
fun MutableState<PageState>.reset() { setPlayState(this, PageState.Main.INSTANCE) }

@Composable
internal fun PrimaryAction(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Shared pill-shaped button, 44 dp tall, in the same yellow the dialogs use for their confirm
    // buttons.
    Button(
        onClick = onClick,
        modifier = modifier.height(44.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color(0xFF222222)),
        shape = RoundedCornerShape(22.dp),
        contentPadding = PaddingValues(horizontal = 18.dp)
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun RoleChatAdDialog(
    summary: BookSummary,
    adManager: AdManager,
    chatPrompt: MutableState<BookSummary?>,
    chatCooldown: MutableState<Int>,
    chatCooldownSeconds: MutableState<Int>,
    screen: MutableState<PageState>
) {
    // Fixed 280 dp card for the chat unlock prompt. The book's title is inserted into the message.
    Box(
        modifier = Modifier
            .width(280.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp)
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "\u89d2\u8272\u804a\u5929",
                modifier = Modifier.padding(bottom = 12.dp),
                color = Color(0xFF222222),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                "\u89c2\u770b\u4e00\u6bb5\u6fc0\u52b1\u89c6\u9891\u540e\uff0c\u5373\u53ef\u8fdb\u5165\u548c\u300c" +
                    summary.title + "\u300d\u89d2\u8272\u7684\u804a\u5929",
                modifier = Modifier.padding(bottom = 20.dp),
                color = Color(0xFF666666),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // Cancel clears the prompt book and nothing else. No cooldown is started.
                Button(
                    onClick = { chatPrompt.value = null },
                    modifier = Modifier.weight(1f).height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEEEEEE), contentColor = Color(0xFF666666))
                ) {
                    Text("\u53d6\u6d88")
                }
                Button(
                    onClick = onClick@{
                        // Clicks during the cooldown are ignored, on top of the disabled button.
                        if (chatCooldown.value > 0) return@onClick
                        // The prompt closes and the cooldown starts before the ad is requested. A
                        // failed ad therefore still costs the cooldown.
                        chatPrompt.value = null
                        // Start the cooldown before the ad is shown
                        if (chatCooldownSeconds.value > 0) {
                            chatCooldown.value = chatCooldownSeconds.value
                        }
                        adManager.showRewardedAd(
                            "REWARDED_CHAT",
                            {
                                // Success unlocks the whole book for this run and opens the
                                // character chat for it. The failure lambda is empty.
                                markBookUnlocked(summary)
                                screen.value = PageState.CharacterChat(summary)
                            },
                            {}
                        )
                    },
                    modifier = Modifier.weight(1f).height(40.dp),
                    enabled = chatCooldown.value == 0,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White)
                ) {
                    // Remaining seconds while cooling down, otherwise the watch label.
                    Text(if (chatCooldown.value > 0) "${chatCooldown.value}s" else "\u89c2\u770b")
                }
            }
        }
    }
}

internal fun toggleFavorite(
    favorites: SnapshotStateList<BookSummary>,
    favoriteStore: BookshelfStore,
    tracker: UserBehaviorTracker,
    summary: BookSummary
) {
    // Checked by id, so any entry of the same book counts as already favorited.
    val isFavorite = favorites.any { it.id == summary.id }
    if (isFavorite) {
        // Removes every entry with that id, duplicates included.
        favorites.removeAll { it.id == summary.id }
    } else {
        val favoritedAt = now()
        // A missing or blank type is saved as "audio". This is the one difference from
        // toggleFavorite2, which uses "reading".
        val type = summary.type?.takeUnless { it.isBlank() } ?: "audio"
        // New favorites go to the front and carry the time they were added.
        favorites.add(0, summary.copy(favoritedAtMillis = favoritedAt, type = type))
    }
    // The list is saved whether the book was added or removed. The click is then tracked with a
    // label that tells the two cases apart.
    favoriteStore.saveShelf(favorites)
    tracker.trackUserClick(
        TriggerPoint.NOVEL_FAVORITE,
        BehaviorModule.BOOKSHELF,
        if (isFavorite) "\u53d6\u6d88\u6536\u85cf" else "\u6536\u85cf",
        summary.title
    )
}


@Composable
fun RowScope.AdCountdownText(state: MutableState<Int>) {
    // Same countdown rule as countdownLabel, with a smaller font and a different idle label.
    Text(text = if (readIntState(state) > 0) readIntState(state).toString() + "s" else "看广告进入", fontSize = 13.sp)
}

fun getFlag2(state: MutableState<Boolean>): Boolean = state.value

/**
 * Delegates to updateIntState, so both setters write the same way.
 */
fun setCounter2(state: MutableState<Int>, value: Int) = updateIntState(state, value)

@Composable
fun BookSummaryCard(summary: BookSummary, modifier: Modifier, highlighted: Boolean) = BookCover(
    summary,
    modifier,
    highlighted
)


fun setFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Despite the handler name, dismissing always routes to Main.
 */
fun onDismiss(state: MutableState<PageState>) = setPlayState(state, PageState.Main.INSTANCE)

/**
 * Hides a panel by clearing its visibility flag through setVisible.
 */
fun hidePanel(state: MutableState<Boolean>) = setVisible(state, false)

fun setVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setTimestamp(state: MutableState<Long>, value: Long) = setLongValue(state, value)


fun getSummaries(state: MutableState<List<BookSummary>>): List<BookSummary> = state.value

// Adds the book to the front of the list, or removes it when it is already there.
fun toggleFavorite2(
    list: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    navigator: UserBehaviorTracker,
    summary: BookSummary
) {
    // Checked by id before changing anything, so the tracked label matches what was done.
    val wasFavorite = list.any { it.id == summary.id }
    if (wasFavorite) {
        list.removeAll { isSameBook(summary, it) }
    } else {
        val addedAt = now()
        // A missing or blank type becomes "reading". The time of adding is stored on the new copy.
        list.add(0, summary.copy(favoritedAtMillis = addedAt, type = summary.type?.takeUnless { it.isBlank() } ?: "reading"))
    }
    store.saveShelf(list)
    // The tracker parameter is named navigator here; it records the same favorite click as
    // toggleFavorite does.
    navigator.trackUserClick(
        TriggerPoint.NOVEL_FAVORITE,
        BehaviorModule.BOOKSHELF,
        if (wasFavorite) "取消收藏" else "收藏",
        summary.title
    )
}

@Composable
fun unlockPanel(
    pendingReadState: MutableState<Boolean>,
    store: BookshelfStore,
    manager: AdManager,
    scope: CoroutineScope,
    api: AudioApi,
    player: AudioPlayer,
    countdownState: MutableState<Int>,
    pendingPlaybackState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    countdownSecondsState: MutableState<Int>,
    index: Int,
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    pendingIndexState: MutableState<Int>,
    recentBooks: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    readerBackRoute: MutableState<PageState>,
    routeState: MutableState<PageState>,
    pendingListenState: MutableState<Boolean>,
    currentBook: MutableState<BookSummary?>,
    playingState: MutableState<Boolean>,
    playerReadyState: MutableState<Boolean>,
    listenBackRoute: MutableState<PageState>,
    pendingDetailState: MutableState<List<Episode>>,
    pendingDetailIndexState: MutableState<Int>,
    pendingChaptersState: MutableState<List<Episode>>,
    requestGeneration: MutableState<Int>,
    currentEpisode: MutableState<Episode?>,
    episodesState: MutableState<List<Episode>>,
    errorState: MutableState<String?>,
    speedState: MutableState<Float>
) {
    // Unlock prompt card, 280 dp wide. The title depends on whether a read request is pending.
    Box(
        modifier = Modifier
            .width(280.dp)
            .background(color = Color.White, shape = RoundedCornerShape(12.dp))
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = if (getBooleanValue(pendingReadState)) "阅读提示" else "听书提示",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF222222),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            Text(
                text = "仅需观看一次激励视频，即可解锁所有章节",
                fontSize = 14.sp,
                color = Color(0xFF666666),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 20.dp)
            )
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Cancel is also disabled during the countdown. It clears the pending read, the
                // pending playback and the dialog flags together.
                Button(
                    onClick = { resetPanels(pendingReadState, pendingPlaybackState, unlockDialogState) },
                    enabled = readIntState(countdownState) == 0,
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFEEEEEE),
                        contentColor = Color(0xFF666666)
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    Text("取消")
                }
                // Passes every piece of state on unchanged. Which flow runs is decided from the
                // pending flags inside handleUnlockClick.
                Button(
                    onClick = {
                        handleUnlockClick(
                            pendingReadState,
                            store,
                            manager,
                            scope,
                            api,
                            player,
                            countdownState,
                            pendingPlaybackState,
                            unlockDialogState,
                            countdownSecondsState,
                            index,
                            summaryState,
                            episodeState,
                            pendingIndexState,
                            recentBooks,
                            shelfBooks,
                            readerBackRoute,
                            routeState,
                            pendingListenState,
                            currentBook,
                            playingState,
                            playerReadyState,
                            listenBackRoute,
                            pendingDetailState,
                            pendingDetailIndexState,
                            pendingChaptersState,
                            requestGeneration,
                            currentEpisode,
                            episodesState,
                            errorState,
                            speedState
                        )
                    },
                    enabled = readIntState(countdownState) == 0,
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(if (readIntState(countdownState) > 0) 0xFFCCCCCC else 0xFFE9B91F),
                        contentColor = Color(0xFF222222)
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    // The button turns grey and shows the seconds while the countdown runs.
                    AdCountdownText(countdownState)
                }
            }
        }
    }
}

fun getText(state: MutableState<String>): String = state.value

fun getUiState(state: State<PageState>): PageState = getPlayState(state)

fun isSameBook4(summary: BookSummary, other: BookSummary): Boolean = other.id == summary.id

/**
 * Clears the three flags that keep the unlock prompt and its pending request alive, in one call.
 */
fun resetPanels(state: MutableState<Boolean>, flagState: MutableState<Boolean>, panelState: MutableState<Boolean>) {
    setVisible(state, false)
    setFlag3(flagState, false)
    setVisible(panelState, false)
}

fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

fun getSelectedChapter(state: MutableState<IconKind>): IconKind = state.value

fun getIntValue2(state: MutableState<Int>): Int = state.value


// Runs the flow that was waiting for the unlock, unless the ad countdown is still running.
fun handleUnlockClick(
    pendingReadState: MutableState<Boolean>,
    store: BookshelfStore,
    manager: AdManager,
    scope: CoroutineScope,
    api: AudioApi,
    player: AudioPlayer,
    countdownState: MutableState<Int>,
    pendingPlaybackState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    countdownSecondsState: MutableState<Int>,
    index: Int,
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    pendingIndexState: MutableState<Int>,
    recentBooks: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    readerBackRoute: MutableState<PageState>,
    routeState: MutableState<PageState>,
    pendingListenState: MutableState<Boolean>,
    currentBook: MutableState<BookSummary?>,
    playingState: MutableState<Boolean>,
    playerReadyState: MutableState<Boolean>,
    listenBackRoute: MutableState<PageState>,
    pendingDetailState: MutableState<List<Episode>>,
    pendingDetailIndexState: MutableState<Int>,
    pendingChaptersState: MutableState<List<Episode>>,
    requestGeneration: MutableState<Int>,
    currentEpisode: MutableState<Episode?>,
    episodesState: MutableState<List<Episode>>,
    errorState: MutableState<String?>,
    speedState: MutableState<Float>
) {
    // Same guard as the disabled button: nothing happens while the countdown runs.
    if (readIntState(countdownState) > 0) return
    // The dialog closes first. The countdown then starts from the configured seconds if they are
    // positive.
    setVisible(unlockDialogState, false)
    if (readIntState(countdownSecondsState) > 0) {
        updateIntState(countdownState, readIntState(countdownSecondsState))
    }
    // A new state set to true, so every branch below treats the ad as required, whatever flag the
    // caller holds.
    val adRequired = mutableStateOf(true)
    // Pending flags are tested in the order read, listen, playback. The first one set wins and is
    // cleared before its flow starts.
    when {
        getBooleanValue(pendingReadState) -> {
            setVisible(pendingReadState, false)
            // index is passed on as the maximum number of ads for the loop.
            startReaderFlow(
                index,
                summaryState,
                episodeState,
                adRequired,
                recentBooks,
                store,
                shelfBooks,
                readerBackRoute,
                routeState,
                manager,
                scope
            )
        }
        getBooleanValue(pendingListenState) -> {
            setVisible(pendingListenState, false)
            // Without a selected book the branch stops here. The dialog is already closed and the
            // listen flag already cleared.
            val summary = readSummary(summaryState) ?: return
            startListenFlow(
                index,
                adRequired,
                scope,
                player,
                api,
                errorState,
                playingState,
                playerReadyState,
                listenBackRoute,
                routeState,
                manager,
                summary,
                readEpisode(episodeState)
            )
        }
        getBooleanValue(pendingPlaybackState) -> {
            setFlag3(pendingPlaybackState, false)
            // A missing book ends the branch after the playback flag was cleared.
            val summary = readSummary(summaryState) ?: return
            // One rewarded video unlocks the book; the chosen chapter of the list then plays.
            manager.showRewardedAd("REWARDED_LISTEN") {
                markBookUnlocked(summary)
                // markBookUnlocked runs first, so this playFromList call finds the book unlocked
                // and plays the saved chapter list at the saved index. Without that order it would
                // only raise the dialog again.
                playFromList(
                    summaryState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState,
                    pendingPlaybackState, unlockDialogState, player, scope, routeState, requestGeneration, currentBook,
                    currentEpisode, episodesState, playingState, playerReadyState, errorState, recentBooks, store,
                    shelfBooks, speedState, summary, pendingChaptersState.value, readIntState(pendingIndexState), true,
                    false
                )
            }
        }
        else -> {
            setVisible(pendingReadState, false)
            // With no pending flag set, the selected book goes through startPlaybackWithAd with
            // fresh true flags.
            startPlaybackWithAd(
                manager,
                summaryState,
                episodeState,
                mutableStateOf(true),
                adRequired,
                routeState,
                player,
                scope,
                requestGeneration,
                currentBook,
                currentEpisode,
                episodesState,
                playingState,
                playerReadyState,
                errorState,
                recentBooks,
                store,
                shelfBooks,
                api,
                speedState
            )
        }
    }
}

fun getFlashConfig(state: MutableState<FlashPackConfig>): FlashPackConfig = state.value

fun setChapter(state: MutableState<IconKind>, value: IconKind) { state.value = value }

fun matchesBook(summary: BookSummary, other: BookSummary): Boolean = isSameBook(summary, other)


fun setIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}


@Composable
fun AppScaffold() {
    // Created once per composition through remember and shared by every page. A recomposition
    // never creates a second player or API client.
    val audioApi = remember { AudioApi() }
    // The notification is attached once, when the player is first created.
    val audioPlayer = remember { AudioPlayer().also { NotificationSetup.attach(it) } }
    val adManager = remember { AdManagerImpl() }
    val scope = rememberCoroutineScope()
    val bookshelfStore = remember { BookshelfStore() }
    val preferenceStore = remember { LaunchPreferences() }
    val appNavigator = remember { UserBehaviorTracker.getInstance() }

    // Shelf books. Every change to this list is saved through BookshelfStore.
    val shelfItems = remember { mutableStateListOf<BookSummary>() }
    // Despite the name, this list holds the recent books that loadStoreItems reads.
    val storeItems = remember { mutableStateListOf<BookSummary>() }

    // Both loads run on the IO dispatcher. The lists are cleared and refilled afterwards, back in
    // the effect's own context.
    LaunchedEffect(bookshelfStore) {
        val (shelf, store) = withContext(Dispatchers.IO) {
            loadShelfItems(bookshelfStore, preferenceStore) to loadStoreItems(bookshelfStore, preferenceStore)
        }
        shelfItems.clear()
        shelfItems.addAll(shelf)
        storeItems.clear()
        storeItems.addAll(store)
    }

    val gateConfig = getGateConfig()
    // Recomputed only when the visibility setting changes.
    val visibleTabs = remember(gateConfig.tabVisibility) {
        parseVisibleTabs(gateConfig.tabVisibility)
    }
    // An out-of-range index falls back to Bookstore. For example, a mainTabIndex of -1 or one past
    // the last entry both give Bookstore.
    val mainTab = remember(gateConfig.mainTabIndex) {
        val allTabs = IconKind.entries
        val idx = gateConfig.mainTabIndex
        if (idx >= 0 && idx < allTabs.size) allTabs[idx] else IconKind.Bookstore
    }
    // Remembered without a key, so a later change of the main tab index does not move a user who
    // already switched tabs.
    val currentTab = remember { mutableStateOf(mainTab) }

    val startupAdType = AdConfigReader.buildAdConfig().type()
    // Startup page: inside the skip window it is always Main. Otherwise an ad type of 3 starts on
    // the pre-ad page and anything else on Main.
    val pageState = remember {
        mutableStateOf<PageState>(
            when {
                AdConfigReader.isWithinPreAdSkipWindow() -> PageState.Main.INSTANCE
                startupAdType == 3 -> PageState.PreAd.INSTANCE
                else -> PageState.Main.INSTANCE
            }
        )
    }

    val summary = remember { mutableStateOf<BookSummary?>(null) }
    val selectedEpisode = remember { mutableStateOf<Episode?>(null) }
    val episodes = remember { mutableStateOf(emptyList<Episode>()) }
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val playbackSource = remember { mutableStateOf<String?>(null) }
    // Passed to playFromList and unlockAndPlay as their requestGeneration.
    val seekTrigger = remember { mutableStateOf(0) }
    val playbackRate = remember { mutableStateOf(1.0f) }
    val playCompletionCount = remember { mutableStateOf(0) }
    // Seeded with the first read. The startup effect below replaces it once the config has
    // settled.
    val adConfig = remember { mutableStateOf(AdConfigReader.buildAdConfig()) }
    remember { mutableStateOf(false) }
    val pendingPageState = remember { mutableStateOf<PageState>(PageState.Main.INSTANCE) }
    val previousPage = remember { mutableStateOf<PageState>(PageState.Main.INSTANCE) }
    val bottomBarHidden = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    val selectedShelfTab = remember { mutableStateOf(0) }
    val autoPlayNext = remember { mutableStateOf(false) }
    val showRedDot = remember { mutableStateOf(false) }

    // The red dot is only evaluated on these pages, shortly after they open
    LaunchedEffect(pageState.value) {
        // The check waits 300 ms. A page change within that time cancels this run and starts a new
        // one with the new key.
        if (pageState.value is PageState.Playback || pageState.value is PageState.Settings2) {
            delay(300L)
            val counts = BadgeStore.counts()
            val settings = BadgeStore.settings()
            // The dot shows only when some count is positive and the badge settings are not muted.
            showRedDot.value = counts.total() > 0 && !settings.isMuted()
        } else {
            showRedDot.value = false
        }
    }

    val adChoice = remember { mutableStateOf<BookSummary?>(null) }
    val adCountdown = remember { mutableStateOf(false) }
    val adAvailable = remember { mutableStateOf(false) }
    val adLoading = remember { mutableStateOf(false) }
    val remoteConfigUrl = remember { mutableStateOf(getWelfareUrl()) }
    val remoteConfigState = remember {
        // Parsed once at first composition. The polling effect below re-parses only when the raw
        // value changes.
        mutableStateOf(RemoteConfigParser.parseConfig(remoteConfigUrl.value))
    }

    // Polls once a second and re-parses the config when the value changes
    LaunchedEffect(Unit) {
        // The first check comes a second after start. The loop runs until the scaffold leaves the
        // composition, which cancels it.
        delay(1000L)
        while (true) {
            val latestUrl = getWelfareUrl()
            if (latestUrl != remoteConfigUrl.value) {
                remoteConfigUrl.value = latestUrl
                remoteConfigState.value = RemoteConfigParser.parseConfig(latestUrl)
            }
            delay(1000L)
        }
    }

    val appCtx = LocalContext.current
    // Read again on every recomposition. The effect below is keyed on the list's value, so
    // prefetching only runs again when the urls change.
    val imageList = RemoteConfigParser.getImageUrls(remoteConfigState.value)
    LaunchedEffect(imageList) {
        prefetchCovers(RemoteConfigParser.getImageUrls(remoteConfigState.value))
    }

    val activeCountdown = remember { mutableStateOf<BookSummary?>(null) }
    val pausedCountdown = remember { mutableStateOf<Episode?>(null) }
    val fabVisible = remember { mutableStateOf(emptyList<Episode>()) }
    val shouldHideFab = remember { mutableStateOf(0) }
    val showFeedbackDialog = remember { mutableStateOf(false) }
    val showWelfareDialog = remember { mutableStateOf(false) }
    val showAccountDialog = remember { mutableStateOf(false) }
    val accountDialogContent = remember { mutableStateOf<List<Episode>>(emptyList()) }
    val rawDialogContent = remember { mutableStateOf(0) }
    val contentVisible = remember { mutableStateOf(0) }
    val splashVisible = remember { mutableStateOf(0) }
    val currentTimeState = remember { mutableStateOf(0L) }

    // Counts down by one per second while the value is positive
    LaunchedEffect(contentVisible.value) {
        // Each decrement changes the key, which restarts this effect and gives a one-second chain.
        // For example, 3 becomes 2, 1 and 0 about three seconds later, and the effect then stops.
        if (contentVisible.value > 0) {
            delay(1000L)
            contentVisible.value = contentVisible.value - 1
        }
    }

    LaunchedEffect(Unit) {
        // A failing prefetch is swallowed and has no effect on startup.
        runCatching {
            prefetchCovers(AdConfigReader.buildAdConfig().backgroundImageUrls())
        }
    }

    LaunchedEffect(audioApi) {
        // The warm-up call runs on the IO dispatcher. A failure is only logged, and the app
        // carries on.
        runCatching {
            withContext(Dispatchers.IO) {
                audioApi.warmUp()
            }
        }.onFailure {
            println("[BookstoreWarmup] failed=" + it.message)
        }
    }

    LaunchedEffect(Unit) {
        if (AdConfigReader.isWithinPreAdSkipWindow()) {
            // Inside the skip window the ad SDK is set up from the fetched system info, using the
            // first id of each placement map.
            runCatching { audioApi.fetchSystemInfo() }.onSuccess { response ->
                if (response.appId.isNotEmpty() && response.appKey.isNotEmpty()) {
                    adManager.initialize(
                        getAppContext()!!,
                        AdConfig(
                            response.appId,
                            response.appKey,
                            splashAdId = response.splash?.values?.firstOrNull() ?: "",
                            rewardedAdId = response.rewardedVideo?.values?.firstOrNull() ?: "",
                            interstitialAdId = response.interstitial?.values?.firstOrNull() ?: "",
                        )
                    )
                }
            }
            // Whatever happened above, the splash value is taken from the manager's buttonCooldown
            // and the app goes to Main.
            splashVisible.value = adManager.buttonCooldown
            pageState.value = PageState.Main.INSTANCE
            return@LaunchedEffect
        }
        // Waits for the ad config and re-reads it while it still shows the placeholder label without a slot
        var config = AdConfigReader.waitForConfigReady(4000L)
        // Up to 30 re-reads, 200 ms apart, after the initial wait of up to 4000 ms. In the worst
        // case that is about 10 s.
        var attempt = 1
        while (attempt < 31) {
            delay(200L)
            config = AdConfigReader.buildAdConfig()
            // If neither condition is ever met, the last read config is still used.
            if (config.label() != "看广告" || config.slotId().isNotEmpty()) break
            attempt++
        }
        adConfig.value = config
        // The pre-ad is prepared in its own coroutine, so the page switch below is not held up by
        // it.
        if (config.type() == 3) {
            scope.launch { AdConfigReader.preparePreAd(config) }
        }
        // Only type 3 goes to the pre-ad page. Type 2 and every other value go to Main.
        pageState.value = when (config.type()) {
            2 -> PageState.Main.INSTANCE
            3 -> PageState.PreAd.INSTANCE
            else -> PageState.Main.INSTANCE
        }
    }

    DisposableEffect(audioPlayer) {
        // Registers the player's callbacks once per player. playCompletionCount is among the
        // states they receive, and the auto-advance effect below is keyed on it.
        bindPlayerCallbacks(
            audioPlayer, playCompletionCount, scope, selectedEpisode, audioApi, summary, playbackRate,
            playbackSource,
        )
    }

    val accountKey = remember { mutableStateOf(AccountStore.currentAccount()) }
    LaunchedEffect(pageState.value) {
        // The account is re-read each time the user arrives on Main.
        if (pageState.value is PageState.Main) {
            accountKey.value = AccountStore.currentAccount()
        }
    }

    DisposableEffect(pageState.value) {
        // Keyed on the page, so the observer is disposed and registered again on every page
        // change.
        observeFlagEffect(pageState, pendingPageState, previousPage, this)
    }

    DisposableEffect(Unit) {
        // Registered once. It reloads the shelf list whenever the store reports a change, until
        // the scaffold leaves.
        bookshelfSyncEffect(shelfItems, bookshelfStore, preferenceStore, this)
    }

    // Gives the lifecycle observer the current page without restarting its effect on each
    // navigation.
    val latestPage = rememberUpdatedState(pageState.value)
    rememberUpdatedState(previousPage.value)
    DisposableEffect(Unit) {
        observePlaybackLifecycle(
            scope, audioPlayer, latestPage, summary, loading, loadingMore, pendingPageState, pageState, this,
        )
    }

    LaunchedEffect(pageState.value) {
        // Every return to Main reloads both lists from the store. Unlike the first load, this runs
        // without switching to the IO dispatcher.
        if (pageState.value is PageState.Main) {
            shelfItems.clear()
            shelfItems.addAll(loadShelfItems(bookshelfStore, preferenceStore))
            storeItems.clear()
            storeItems.addAll(loadStoreItems(bookshelfStore, preferenceStore))
        }
    }

    // Moves on to the episode after the selected one each time the counter changes
    LaunchedEffect(playCompletionCount.value) {
        // 0 is the initial value, so nothing advances at startup.
        if (playCompletionCount.value == 0) return@LaunchedEffect
        val book = summary.value ?: return@LaunchedEffect
        // A selected episode not found in the list gives -1, so nextIndex is 0 and the first
        // episode plays.
        val nextIndex = episodes.value.indexOfFirst { isSameEpisode(it, selectedEpisode.value) } + 1
        val nextEpisode = episodes.value.getOrNull(nextIndex)
        if (nextEpisode != null) {
            // An unlocked book plays through playFromList without opening the player page. In that
            // call activeCountdown through autoPlayNext take the pending and confirm roles,
            // loading is isPlaying and loadingMore is playerReady.
            if (isEpisodeUnlocked(book, nextEpisode)) {
                playFromList(
                    activeCountdown, accountDialogContent, rawDialogContent, fabVisible, shouldHideFab,
                    showAccountDialog, autoPlayNext, audioPlayer, scope, pageState, seekTrigger, summary,
                    selectedEpisode, episodes, loading, loadingMore, playbackSource, storeItems, bookshelfStore,
                    shelfItems, playbackRate, book, episodes.value, nextIndex, false, false,
                )
            } else {
                // A locked book goes through unlockAndPlay, which stores the request in the same
                // states and raises the confirm dialog.
                unlockAndPlay(
                    activeCountdown, pausedCountdown, fabVisible, shouldHideFab, showFeedbackDialog,
                    autoPlayNext, adManager, pageState, audioPlayer, scope, seekTrigger, summary,
                    selectedEpisode, episodes, loading, loadingMore, playbackSource, storeItems, bookshelfStore,
                    shelfItems, audioApi, playbackRate, book, nextEpisode, false, false,
                )
            }
        } else {
            // Past the last episode there is nothing to play, so both flags are cleared.
            loading.value = false
            loadingMore.value = false
        }
    }

    // The same state objects go to two AppScaffoldContent overloads, one for the bottom bar and
    // one for the body. The body receives the scaffold's inner padding last.
    Scaffold(
        bottomBar = {
            AppScaffoldContent(
                pageState, currentTab, bottomBarHidden, audioPlayer, scope, bookshelfStore, audioApi, adManager,
                visibleTabs, pendingPageState, summary, selectedEpisode, loading, loadingMore, episodes,
                activeCountdown, accountDialogContent, rawDialogContent, fabVisible, shouldHideFab,
                showAccountDialog, autoPlayNext, seekTrigger, playbackSource, storeItems, shelfItems,
                playbackRate, pausedCountdown, showFeedbackDialog, adCountdown, adAvailable,
            )
        },
        containerColor = Color.White,
    ) { inner ->
        AppScaffoldContent(
            pageState, currentTab, visibleTabs, gateConfig, appNavigator, adManager, audioApi, audioPlayer, scope,
            bookshelfStore, shelfItems, storeItems, preferenceStore, mainTab, selectedShelfTab, adConfig,
            activeCountdown, pausedCountdown, fabVisible, shouldHideFab, showFeedbackDialog, autoPlayNext,
            seekTrigger, summary, selectedEpisode, episodes, loading, loadingMore, playbackSource, playbackRate,
            showExitDialog, bottomBarHidden, previousPage, accountDialogContent, rawDialogContent,
            showAccountDialog, 1, contentVisible, splashVisible, adLoading, pendingPageState, showWelfareDialog,
            adChoice, currentTimeState, showRedDot, adAvailable, adCountdown, inner,
        )
    }
}

// Reloads the summaries whenever the store reports a change, until the effect is disposed.
fun bookshelfSyncEffect(
    summaries: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    preferences: LaunchPreferences,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // addListener returns a function that undoes the registration. onDispose calls it, so no
    // reload happens after the scaffold leaves.
    val unregister = addListener { reloadSummaries(summaries, store, preferences) }
    return scope.onDispose { unregister() }
}

fun backToReturnRoute(returnRouteState: MutableState<PageState>, routeState: MutableState<PageState>) {
    // Copies the saved return route into the live route. Both states stay as they are otherwise.
    setPlayState(routeState, getPlayState(returnRouteState))
}

fun getBooleanValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Returns a copy of the summary carrying the listening progress of the given episode.
fun withListeningProgress(
    shelf: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?,
    positionMs: Long,
    durationMs: Long,
): BookSummary {
    // The stored shelf entry is only used for its favorite time, so favoriting survives even if
    // the caller's copy lacks it.
    val stored = shelf.firstOrNull { it.id == summary.id }
    val episodeTitle = episode?.title
    val episodeId = episodeKey(episode)
    val episodePageUrl = episode?.sourcePageUrl
    // A negative position is saved as 0. A duration of 0 or less is saved as null, meaning
    // unknown.
    val position = positionMs.coerceAtLeast(0L)
    val duration = durationMs.takeIf { it > 0L }
    val now = now()
    val favoritedAtMillis = stored?.favoritedAtMillis ?: summary.favoritedAtMillis
    // A missing or blank type is saved as "audio".
    val type = summary.type?.takeIf { !it.isBlank() } ?: "audio"
    return summary.copy(
        lastEpisodeTitle = episodeTitle,
        lastListenedAtMillis = now,
        favoritedAtMillis = favoritedAtMillis,
        lastEpisodeId = episodeId,
        lastEpisodeSourcePageUrl = episodePageUrl,
        lastPlaybackPositionMs = position,
        lastPlaybackDurationMs = duration,
        type = type,
    )
}

fun reloadSummaries(
    summaries: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    preferences: LaunchPreferences,
) {
    // The list is cleared and refilled from the shelf file in one pass.
    summaries.clear()
    summaries.addAll(loadSummaries(store, preferences))
}

fun openMainRoute(routeState: MutableState<PageState>) {
    setPlayState(routeState, PageState.Main.INSTANCE)
}

fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Fills in a missing cover from the cover cached for the book's source url.
fun withCachedCover(preferences: LaunchPreferences, summary: BookSummary): BookSummary {
    val coverUrl = summary.coverUrl
    // A book that already has a non-blank cover is returned unchanged.
    if (coverUrl != null && !coverUrl.isBlank()) {
        return summary
    }
    val sourceUrl = summary.sourceUrl?.takeIf { !it.isBlank() } ?: return summary
    // The cover is looked up under the key built from the source url. If the source url or the
    // cached value is missing or blank, the book is returned as it was. cacheCover writes the same
    // key.
    val cachedCover = preferences.readPreference(welfareCoverKey(sourceUrl))?.takeIf { !it.isBlank() } ?: return summary
    return summary.copy(coverUrl = cachedCover)
}

fun applyUiState(state: MutableState<AdInfo>, info: AdInfo) {
    state.value = info
}

// Remembers the book's cover under its source url.
fun cacheCover(preferences: LaunchPreferences, summary: BookSummary) {
    // Nothing is written unless both the source url and the cover are non-blank.
    val sourceUrl = summary.sourceUrl?.takeIf { !it.isBlank() } ?: return
    val coverUrl = summary.coverUrl?.takeIf { !it.isBlank() } ?: return
    preferences.writePreference(welfareCoverKey(sourceUrl), coverUrl)
}

fun getPlayState(state: State<PageState>): PageState {
    return state.value
}

fun leaveListenRoute(currentRouteState: MutableState<PageState>, routeState: MutableState<PageState>) {
    // The current route is copied over, except Listen, which becomes Main.
    setPlayState(
        routeState,
        if (getPlayState(currentRouteState) == PageState.Listen.INSTANCE) PageState.Main.INSTANCE else getPlayState(currentRouteState),
    )
}

fun getSwitchValue(state: MutableState<Boolean>): Boolean {
    return state.value
}


fun applyPlayState(state: MutableState<PageState>, route: PageState) {
    // Forwards to setPlayState, so both route setters write the same way.
    setPlayState(state, route)
}



// Saves the reading progress, records the book in the history and on the shelf, and opens the reader.
fun openReader(
    history: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelf: SnapshotStateList<BookSummary>,
    currentRouteState: MutableState<PageState>,
    returnRouteState: MutableState<PageState>,
    routeState: MutableState<PageState>,
    summary: BookSummary,
    episode: Episode?,
    position: Int,
) {
    val episodeId = episodeKey(episode)
    val settings = VoiceSettingsHolder.settings
    val now = now()
    // Reader progress is only saved for a positive book id with an episode.
    if (summary.id > 0 && episode != null) {
        ChapterContent.saveReaderProgress(
            ReaderProgressState(summary.id, episodeId, episode.title, estimatePages(position), position, now)
        )
    }
    val episodeTitle = episode?.title
    val episodePageUrl = episode?.sourcePageUrl
    // Character positions become listening times at the current speed. For example, position 4800
    // at speed 1.0 is 4800 / 4.8 = 1000 s, which is 1,000,000 ms.
    val positionMs = progressMillis(position, settings.speed)
    // A duration that works out to 0 is saved as null.
    val durationMs = progressMillis(settings.duration, settings.speed).takeIf { it > 0L }
    // A missing or blank type defaults to "reading" here.
    val type = summary.type?.takeIf { !it.isBlank() } ?: "reading"
    val updated = summary.copy(
        lastEpisodeTitle = episodeTitle,
        lastListenedAtMillis = now,
        lastEpisodeId = episodeId,
        lastEpisodeSourcePageUrl = episodePageUrl,
        lastPlaybackPositionMs = positionMs,
        lastPlaybackDurationMs = durationMs,
        type = type,
    )
    // The recent list is saved right after the move, so the updated book is on disk before
    // navigation.
    moveToFront(history, updated)
    store.saveRecentBooks(history)
    // A shelf entry matches by id, or by an equal non-blank source url, so a welfare copy with a
    // different id is still found.
    val index = shelf.indexOfFirst { item ->
        item.id == summary.id || (!item.sourceUrl.isNullOrBlank() && item.sourceUrl == summary.sourceUrl)
    }
    if (index >= 0) {
        val stored = shelf[index]
        // Only the progress fields are copied. The stored entry keeps its own favorite time, type
        // and cover.
        shelf[index] = stored.copy(
            lastEpisodeTitle = updated.lastEpisodeTitle,
            lastListenedAtMillis = updated.lastListenedAtMillis,
            lastEpisodeId = updated.lastEpisodeId,
            lastEpisodeSourcePageUrl = updated.lastEpisodeSourcePageUrl,
            lastPlaybackPositionMs = updated.lastPlaybackPositionMs,
            lastPlaybackDurationMs = updated.lastPlaybackDurationMs,
        )
        store.saveShelf(shelf)
    }
    // A reader or listen screen is never used as the route to return to.
    var returnRoute = getPlayState(currentRouteState)
    // Example: opened from Detail, the return route stays Detail. Opened from Reader, the saved
    // return route is used. If that is also a reading or listen screen, the return route becomes
    // Main.
    if (returnRoute == PageState.Listen.INSTANCE || returnRoute is PageState.Reader || returnRoute is PageState.WelfareReaderScreen) {
        returnRoute = getPlayState(returnRouteState)
        if (returnRoute == PageState.Listen.INSTANCE || returnRoute is PageState.Reader || returnRoute is PageState.WelfareReaderScreen) {
            returnRoute = PageState.Main.INSTANCE
        }
    }
    // The return route is written before the route change, so the new screen's back action already
    // sees it.
    setPlayStateValue(returnRouteState, returnRoute)
    setPlayState(
        routeState,
        if (isWelfareBook(summary)) {
            PageState.WelfareReaderScreen(summary.copy(type = "reading", source = "welfare"))
        } else {
            PageState.Reader(summary, episode?.id)
        },
    )
    getActivity()?.let { InterstitialAdManager.getInstance().showInterstitialOnClickNovel(it, true) }
}

fun setSwitchValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Episodes match by id when both have one, otherwise by a non-blank source page url.
fun isSameEpisode(first: Episode?, second: Episode?): Boolean {
    if (first != null && second != null) {
        // When both ids are positive they alone decide. Different ids mean different episodes,
        // even when the urls are equal.
        if (first.id > 0 && second.id > 0) {
            return first.id == second.id
        }
        val sourcePageUrl = first.sourcePageUrl
        // Otherwise equal non-blank page urls match. For example, id 0 and id 5 with the same url
        // count as the same episode.
        if (sourcePageUrl != null && !sourcePageUrl.isBlank() && first.sourcePageUrl == second.sourcePageUrl) {
            return true
        }
    }
    return false
}

fun applyToggleValue(state: MutableState<Boolean>, value: Boolean) {
    // Writes the flag through setVisible.
    setVisible(state, value)
}



// Leaves the reader (its back button or the system back) for the route it was opened from.
fun closeToReturnRoute(returnRouteState: MutableState<PageState>, routeState: MutableState<PageState>) {
    // The return route is used as stored. openReader has already kept reading screens out of it.
    setPlayState(routeState, getPlayState(returnRouteState))
    // The interstitial request here passes false, where opening a book passes true.
    getActivity()?.let { InterstitialAdManager.getInstance().showInterstitialOnClickNovel(it, false) }
}

fun getStringValue(state: MutableState<String>): String {
    return state.value
}

// ── The flow helpers the scaffold's routes and its root call ──

fun loadShelfItems(store: BookshelfStore, preferences: LaunchPreferences): List<BookSummary> = store.loadShelfBooks()

/**
 * Recent books as saved by the store.
 */
fun loadStoreItems(store: BookshelfStore, preferences: LaunchPreferences): List<BookSummary> = store.loadRecentBooks()

/**
 * The summaries the sync listener reloads are the shelf books.
 */
fun loadSummaries(store: BookshelfStore, preferences: LaunchPreferences): List<BookSummary> = loadShelfItems(store, preferences)

// Books whose chapters one rewarded video in the play-confirm dialog unlocked, for this run of the app.
private val adUnlockedBooks = mutableSetOf<Int>()

// An episode plays without an ad while the ad-free period runs or once its book was unlocked.
fun isEpisodeUnlocked(book: BookSummary, episode: Episode?): Boolean =
    ReaderAdUnlockSource.createProgress().isUnlocked || book.id in adUnlockedBooks

fun markBookUnlocked(book: BookSummary) {
    // A set, so unlocking twice changes nothing. The whole book unlocks at once, and nothing
    // persists it past the process.
    adUnlockedBooks.add(book.id)
}

// The callers of playFromList hand it no AudioApi: one instance (and HTTP client) serves them all.
private val listPlaybackApi by lazy { AudioApi() }

// Plays the episode at index of the list: crawler episodes resolve through their page, API
// episodes through AudioApi. A locked book asks for the unlock first.
fun playFromList(
    pendingBook: MutableState<BookSummary?>,
    pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>,
    pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>,
    player: AudioPlayer,
    scope: CoroutineScope,
    route: MutableState<PageState>,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>,
    isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    speed: MutableState<Float>,
    book: BookSummary,
    chapters: List<Episode>,
    index: Int,
    focusPlayer: Boolean,
    restart: Boolean,
) {
    // An index outside the list does nothing at all.
    val episode = chapters.getOrNull(index) ?: return
    // A locked book stores the list and index in both the detail and chapter slots and sets the
    // play mode and confirm flags. handleUnlockClick's playback branch later reads pendingChapters
    // and pendingIndex back.
    if (!isEpisodeUnlocked(book, episode)) {
        pendingBook.value = book
        pendingDetail.value = chapters
        pendingDetailIndex.value = index
        pendingChapters.value = chapters
        pendingIndex.value = index
        pendingPlayMode.value = true
        playConfirm.value = true
        return
    }
    // Page-based audio episodes go to playExternalEpisode, which receives focusPlayer itself. The
    // route is not changed here first.
    if (isUnresolvedAudioEpisode(book, episode)) {
        playExternalEpisode(
            player, scope, route, requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady,
            playbackError, recentBooks, store, bookshelf, speed, book, chapters, index, focusPlayer,
        )
        return
    }
    // The player page opens before loading starts, so it can show the loading state.
    if (focusPlayer) setPlayState(route, PageState.Playback.INSTANCE)
    // This path always uses the shared listPlaybackApi instance.
    loadAndPlay(
        player, book, episode, scope, requestGeneration, currentBook, currentEpisode, episodes, isPlaying,
        playerReady, playbackError, recentBooks, store, bookshelf, listPlaybackApi, speed,
    )
}

// Plays the episode once its book is unlocked; a locked one opens the play-confirm dialog first.
fun unlockAndPlay(
    pendingBook: MutableState<BookSummary?>,
    pendingEpisode: MutableState<Episode?>,
    pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>,
    pendingRead: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>,
    adManager: AdManager,
    route: MutableState<PageState>,
    player: AudioPlayer,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>,
    isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    speed: MutableState<Float>,
    book: BookSummary,
    episode: Episode?,
    focusPlayer: Boolean,
    restart: Boolean,
) {
    // A locked book is checked before the player or route is touched, so nothing stops or
    // navigates.
    if (!isEpisodeUnlocked(book, episode)) {
        // The play-confirm dialog unlocks the book with one rewarded video, then plays the episode.
        pendingBook.value = book
        pendingEpisode.value = episode
        // The pending chapter list is the current episodes list with index 0. The episode itself
        // travels in pendingEpisode.
        pendingChapters.value = episodes.value
        pendingIndex.value = 0
        pendingRead.value = false
        playConfirm.value = true
        return
    }
    // An unlocked episode opens the player page first when focusPlayer is set, then loads.
    if (focusPlayer) setPlayState(route, PageState.Playback.INSTANCE)
    loadAndPlay(
        player, book, episode, scope, requestGeneration, currentBook, currentEpisode, episodes, isPlaying,
        playerReady, playbackError, recentBooks, store, bookshelf, audioApi, speed,
    )
}

// Stops the player when the scaffold leaves the composition, and keeps the playing flag in step
// with the player's end of media.
fun observePlaybackLifecycle(
    scope: CoroutineScope,
    player: AudioPlayer,
    page: State<PageState>,
    currentBook: MutableState<BookSummary?>,
    isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    returnRoute: MutableState<PageState>,
    route: MutableState<PageState>,
    effect: DisposableEffectScope,
): DisposableEffectResult = effect.onDispose {
    // Runs only when the effect is disposed. Audio stops and both flags are cleared so no page
    // shows stale playback.
    player.stop()
    isPlaying.value = false
    playerReady.value = false
}

fun readGateTrigger(state: MutableState<Int>): Int = state.value

fun readPreAdState(state: MutableState<AdInfo>): AdInfo = state.value

fun readNowPlayingChapters(state: MutableState<List<Episode>>): List<Episode> = state.value

// A book from the bookstore: play its first (or last heard) episode and open the player.
fun playBookstoreBook(
    pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>, pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>, pendingRead: MutableState<Boolean>, playConfirm: MutableState<Boolean>, adManager: AdManager,
    route: MutableState<PageState>, player: AudioPlayer, scope: CoroutineScope, requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>, currentEpisode: MutableState<Episode?>, episodes: MutableState<List<Episode>>,
    isPlaying: MutableState<Boolean>, playerReady: MutableState<Boolean>, playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>, store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>,
    audioApi: AudioApi, speed: MutableState<Float>, book: BookSummary,
) = unlockAndPlay(
    pendingBook, pendingEpisode, pendingChapters, pendingIndex, pendingRead, playConfirm, adManager, route, player, scope,
    requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady, playbackError, recentBooks, store,
    bookshelf, audioApi, speed, book, null, true, false,
)

// An API audio book's episode from its detail page.
fun playAudioEpisode(
    screen: PageState.Detail, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingChapters: MutableState<List<Episode>>, pendingIndex: MutableState<Int>, pendingRead: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>, adManager: AdManager, route: MutableState<PageState>, player: AudioPlayer,
    scope: CoroutineScope, requestGeneration: MutableState<Int>, currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>, episodes: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>, playbackError: MutableState<String?>, recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>, audioApi: AudioApi, speed: MutableState<Float>,
    book: BookSummary, episode: Episode,
) = unlockAndPlay(
    pendingBook, pendingEpisode, pendingChapters, pendingIndex, pendingRead, playConfirm, adManager, route, player, scope,
    requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady, playbackError, recentBooks, store,
    bookshelf, audioApi, speed, book, episode, true, false,
)

// Reads an episode: opens the reader once the book is unlocked, else asks for the unlock first.
fun openBookEpisode(
    screen: PageState.Detail, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingIndex: MutableState<Int>, pendingRead: MutableState<Boolean>, playConfirm: MutableState<Boolean>, quota: Int,
    recentBooks: SnapshotStateList<BookSummary>, store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>,
    returnRoute: MutableState<PageState>, route: MutableState<PageState>, adManager: AdManager, scope: CoroutineScope,
    book: BookSummary, episode: Episode,
) {
    // A locked book sets pendingRead, so handleUnlockClick takes its read branch once the dialog
    // is confirmed.
    if (!isEpisodeUnlocked(book, episode)) {
        pendingBook.value = book
        pendingEpisode.value = episode
        pendingIndex.value = 0
        pendingRead.value = true
        playConfirm.value = true
        return
    }
    // An unlocked book records its progress and opens the Reader directly.
    updateProgress(recentBooks, book, episode, store, bookshelf, returnRoute, route)
}

// Listens to an episode with the read-aloud engine: the listen screen takes over.
fun loadAudioEpisode(
    screen: PageState.Detail, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingIndex: MutableState<Int>, pendingListen: MutableState<Boolean>, pendingRead: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>, quota: Int, scope: CoroutineScope, player: AudioPlayer, audioApi: AudioApi,
    currentBook: MutableState<BookSummary?>, isPlaying: MutableState<Boolean>, playerReady: MutableState<Boolean>,
    returnRoute: MutableState<PageState>, route: MutableState<PageState>, adManager: AdManager, book: BookSummary,
    episode: Episode,
) {
    // pendingRead is cleared and pendingListen set. handleUnlockClick tests read before listen, so
    // it then takes the listen branch.
    if (!isEpisodeUnlocked(book, episode)) {
        pendingBook.value = book
        pendingEpisode.value = episode
        pendingIndex.value = 0
        pendingRead.value = false
        pendingListen.value = true
        playConfirm.value = true
        return
    }
    val errorMessage = mutableStateOf<String?>(null)
    // An unlocked book starts the read-aloud session right away and switches to the listen route
    // once chapters are loaded.
    resumeReadingSession(scope, book, episode, player, audioApi, errorMessage, isPlaying, playerReady, returnRoute, route)
}

fun loadBookEpisode(
    screen: PageState.Detail, pendingBook: MutableState<BookSummary?>, pendingEpisode: MutableState<Episode?>,
    pendingIndex: MutableState<Int>, pendingListen: MutableState<Boolean>, pendingRead: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>, quota: Int, scope: CoroutineScope, player: AudioPlayer, audioApi: AudioApi,
    currentBook: MutableState<BookSummary?>, isPlaying: MutableState<Boolean>, playerReady: MutableState<Boolean>,
    returnRoute: MutableState<PageState>, route: MutableState<PageState>, adManager: AdManager, book: BookSummary,
    episode: Episode,
) = loadAudioEpisode(
    screen, pendingBook, pendingEpisode, pendingIndex, pendingListen, pendingRead, playConfirm, quota, scope, player,
    audioApi, currentBook, isPlaying, playerReady, returnRoute, route, adManager, book, episode,
)

// A crawler audio book's chapter from its detail page.
fun playCrawlerChapter(
    screen: PageState.Detail, pendingBook: MutableState<BookSummary?>, pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>, pendingChapters: MutableState<List<Episode>>, pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>, playConfirm: MutableState<Boolean>, player: AudioPlayer, scope: CoroutineScope,
    route: MutableState<PageState>, requestGeneration: MutableState<Int>, currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>, episodes: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>, playbackError: MutableState<String?>, recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>, speed: MutableState<Float>, book: BookSummary,
    chapters: List<Episode>, index: Int,
) = playFromList(
    pendingBook, pendingDetail, pendingDetailIndex, pendingChapters, pendingIndex, pendingPlayMode, playConfirm, player,
    scope, route, requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady, playbackError,
    recentBooks, store, bookshelf, speed, book, chapters, index, true, false,
)

// A welfare book's chapter: played from its page like a crawler chapter, the player shown.
fun playWelfareChapter(
    scope: CoroutineScope, welfareBook: BookSummary, player: AudioPlayer, returnRoute: MutableState<PageState>,
    route: MutableState<PageState>, currentBook: MutableState<BookSummary?>, isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>, book: BookSummary, chapters: List<Episode>, index: Int, label: String,
) {
    // An index outside the list does nothing, and the return route is left unchanged.
    val episode = chapters.getOrNull(index) ?: return
    // A new store and lists freshly read from disk stand in for the scaffold's lists. The
    // generation, error and speed states are fresh too, starting at 0, null and 1.0.
    val store = BookshelfStore()
    // The page shown now becomes the return route before playback takes over.
    returnRoute.value = route.value
    playExternalEpisode(
        player, scope, route, mutableStateOf(0), currentBook, mutableStateOf(episode), mutableStateOf(chapters), isPlaying,
        playerReady, mutableStateOf(null), store.loadRecentBooks().toMutableStateList(), store,
        store.loadShelfBooks().toMutableStateList(), mutableStateOf(1.0f), book, chapters, index, true,
    )
}

// An item of the bookshelf: audio books play on, others open their detail.
fun openBookshelfItem(
    bookshelfToggle: MutableState<Boolean>, preferences: LaunchPreferences, returnRoute: MutableState<PageState>,
    route: MutableState<PageState>, scope: CoroutineScope, recentBooks: SnapshotStateList<BookSummary>,
    bookshelf: SnapshotStateList<BookSummary>, pendingBook: MutableState<BookSummary?>, pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>, pendingChapters: MutableState<List<Episode>>, pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>, playConfirm: MutableState<Boolean>, player: AudioPlayer,
    requestGeneration: MutableState<Int>, currentBook: MutableState<BookSummary?>, currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>, isPlaying: MutableState<Boolean>, playerReady: MutableState<Boolean>,
    playbackError: MutableState<String?>, store: BookshelfStore, speed: MutableState<Float>, audioApi: AudioApi,
    pendingEpisode: MutableState<Episode?>, pendingRead: MutableState<Boolean>, adManager: AdManager, quota: Int,
    book: BookSummary,
) {
    // The toggle is cleared first, whichever page opens next.
    setVisible(bookshelfToggle, false)
    // Welfare books open the welfare reader. Every other book opens its detail page.
    if (isWelfareBook(book)) {
        openWelfareReader(book, preferences, returnRoute, route)
        return
    }
    openDetail(route, book)
}

// Closes the player page: the progress is saved and the app goes back to the main page.
fun closePlayback(
    player: AudioPlayer, recentBooks: SnapshotStateList<BookSummary>, store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>, currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>, lastSave: MutableState<Long>, route: MutableState<PageState>,
) {
    // The player's position and duration are read before the route changes.
    updateProgress(recentBooks, store, bookshelf, currentBook, currentEpisode, lastSave, player.currentPosition, player.duration, true)
    navigateHome(route)
}

// The play button of the player page: pause, resume, or start the current episode again.
fun togglePlayback(
    player: AudioPlayer, book: BookSummary, playerReady: MutableState<Boolean>, isPlaying: MutableState<Boolean>,
    recentBooks: SnapshotStateList<BookSummary>, store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>,
    currentBook: MutableState<BookSummary?>, currentEpisode: MutableState<Episode?>, lastSave: MutableState<Long>,
    episodes: MutableState<List<Episode>>, pendingBook: MutableState<BookSummary?>, pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>, pendingChapters: MutableState<List<Episode>>, pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>, playConfirm: MutableState<Boolean>, scope: CoroutineScope,
    route: MutableState<PageState>, requestGeneration: MutableState<Int>, playbackError: MutableState<String?>,
    speed: MutableState<Float>, pendingEpisode: MutableState<Episode?>, pendingRead: MutableState<Boolean>,
    adManager: AdManager, audioApi: AudioApi,
) {
    // Once the player is ready the button only pauses or resumes. Otherwise it starts the current
    // episode through unlockAndPlay, without opening the player page.
    if (getBooleanValue(playerReady)) {
        if (getBooleanValue(isPlaying)) {
            player.pause()
            // Progress is saved on pause only. Resuming saves nothing.
            updateProgress(recentBooks, store, bookshelf, currentBook, currentEpisode, lastSave, player.currentPosition, player.duration, true)
        } else {
            player.resume()
        }
        // Flipped after the player call, so the flag follows the action just taken.
        isPlaying.value = !isPlaying.value
        return
    }
    unlockAndPlay(
        pendingBook, pendingEpisode, pendingChapters, pendingIndex, pendingRead, playConfirm, adManager, route, player, scope,
        requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady, playbackError, recentBooks, store,
        bookshelf, audioApi, speed, book, currentEpisode.value, false, false,
    )
}

fun changePlaybackSpeed(player: AudioPlayer, speed: MutableState<Float>, value: Float) {
    // The state is written before the player changes, so the UI shows the new speed even if the
    // player call throws.
    speed.value = value
    player.setPlaybackSpeed(value)
}

// An episode picked on the player page (directory sheet, previous, next).
fun playPlaybackEpisode(
    book: BookSummary, episodes: MutableState<List<Episode>>, pendingBook: MutableState<BookSummary?>,
    pendingDetail: MutableState<List<Episode>>, pendingDetailIndex: MutableState<Int>, pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>, pendingPlayMode: MutableState<Boolean>, playConfirm: MutableState<Boolean>,
    player: AudioPlayer, scope: CoroutineScope, route: MutableState<PageState>, requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>, currentEpisode: MutableState<Episode?>, isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>, playbackError: MutableState<String?>, recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore, bookshelf: SnapshotStateList<BookSummary>, speed: MutableState<Float>,
    pendingEpisode: MutableState<Episode?>, pendingRead: MutableState<Boolean>, adManager: AdManager, audioApi: AudioApi,
    episode: Episode,
) {
    val chapters = episodes.value
    // Position of the picked episode in the current list, matched by the id-then-url rule.
    val index = chapters.indexOfFirst { isSameEpisode(it, episode) }
    // A page-based episode needs its index, so it goes through playFromList. If it is not in the
    // list (index -1), it falls through to unlockAndPlay like any other episode.
    if (isUnresolvedAudioEpisode(book, episode) && index >= 0) {
        playFromList(
            pendingBook, pendingDetail, pendingDetailIndex, pendingChapters, pendingIndex, pendingPlayMode, playConfirm,
            player, scope, route, requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady,
            playbackError, recentBooks, store, bookshelf, speed, book, chapters, index, false, false,
        )
        return
    }
    unlockAndPlay(
        pendingBook, pendingEpisode, pendingChapters, pendingIndex, pendingRead, playConfirm, adManager, route, player, scope,
        requestGeneration, currentBook, currentEpisode, episodes, isPlaying, playerReady, playbackError, recentBooks, store,
        bookshelf, audioApi, speed, book, episode, false, false,
    )
}

fun togglePlaybackFavorite(
    bookshelf: SnapshotStateList<BookSummary>, book: BookSummary, player: AudioPlayer, store: BookshelfStore,
    tracker: UserBehaviorTracker, currentEpisode: MutableState<Episode?>,
) = toggleFavorite(bookshelf, book, player, store, tracker, currentEpisode)

// The reader's book goes to the front of the recent list once per opening.
fun recordReaderHistory(
    recentBooks: SnapshotStateList<BookSummary>, bookshelf: SnapshotStateList<BookSummary>, store: BookshelfStore,
    screen: PageState.Reader,
) {
    // Each opening re-stamps the time, and moveToFront keeps a single entry per book id.
    moveToFront(recentBooks, screen.book.copy(lastListenedAtMillis = now()))
    store.saveRecentBooks(recentBooks)
}

// The reader's listen button hands its book to the floating player.
fun playReaderAudio(
    player: AudioPlayer, currentBook: MutableState<BookSummary?>, isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>, episode: Episode,
) {
    // Without a non-blank content url nothing plays and no flag changes.
    val url = episode.contentUrl?.takeIf { it.isNotBlank() } ?: return
    // Metadata is set before play, so the media notification shows the book from the first frame.
    player.updateMetadata(currentBook.value?.title.orEmpty(), episode.title, currentBook.value?.coverUrl)
    player.play(url, emptyMap())
    // Both flags are set right after play is requested, without waiting for the player to report
    // readiness.
    isPlaying.value = true
    playerReady.value = true
}

// The read-aloud bar above the player controls: the book and chapter being read; a tap opens the listen page.
@Composable
fun BottomBarHeader(onClick: () -> Unit) {
    val state = VoiceSettingsHolder.settings
    // Nothing is drawn until the voice settings are loaded.
    if (!state.isLoaded) return
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = state.summary?.title.orEmpty() + " · " + state.chapterTitle,
            fontSize = 13.sp,
            color = Color(0xFF333333),
            maxLines = 1,
        )
    }
}

// After the reader's rewarded ad: the book is unlocked and the reader opens.
fun resumeAfterReaderAd(
    adRequired: MutableState<Boolean>, recentReads: SnapshotStateList<BookSummary>, summary: BookSummary, episode: Episode?,
    store: BookshelfStore, shelfBooks: SnapshotStateList<BookSummary>, backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>,
) {
    // Order: clear the ad flag, unlock, then open. A later start for this book skips both the flag
    // and the lock check.
    setVisible(adRequired, false)
    markBookUnlocked(summary)
    updateProgress(recentReads, summary, episode, store, shelfBooks, backRoute, currentRoute)
}

// After the listen rewarded ad: the book is unlocked and read-aloud starts.
fun resumeAfterListenAd(
    adRequired: MutableState<Boolean>, scope: CoroutineScope, summary: BookSummary, episode: Episode?, player: AudioPlayer,
    api: AudioApi, errorMessage: MutableState<String?>, isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>, backRoute: MutableState<PageState>, currentRoute: MutableState<PageState>,
) {
    // Same order as resumeAfterReaderAd, then the read-aloud session starts and moves to the
    // listen page.
    setVisible(adRequired, false)
    markBookUnlocked(summary)
    resumeReadingSession(scope, summary, episode, player, api, errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute)
}

// After the playback rewarded ad: the ad flag is cleared, the book unlocked, and the episode plays.
fun startAudioPlayback(
    needsRewardAd: MutableState<Boolean>, player: AudioPlayer, book: BookSummary, episode: Episode?, scope: CoroutineScope,
    requestGeneration: MutableState<Int>, currentBook: MutableState<BookSummary?>, currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>, playerVisible: MutableState<Boolean>, playerReady: MutableState<Boolean>,
    state: MutableState<String?>, recentBooks: SnapshotStateList<BookSummary>, store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>, audioApi: AudioApi, playbackSpeed: MutableState<Float>,
) {
    // The flag is cleared and the book unlocked before loading, so loadAndPlay never sees a locked
    // book here.
    setVisible(needsRewardAd, false)
    markBookUnlocked(book)
    loadAndPlay(
        player, book, episode, scope, requestGeneration, currentBook, currentEpisode, episodes, playerVisible, playerReady,
        state, recentBooks, store, bookshelf, audioApi, playbackSpeed,
    )
}

// Listening time for a position in characters: read-aloud speaks 4.8 characters a second at 1x.
fun progressMillis(position: Int, speed: Float): Long = (position / (4.8f * speed) * 1000f).toLong()
