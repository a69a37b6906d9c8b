package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ReaderProgressState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun openWebPage(currentRoute: MutableState<NavRoute>, title: String, url: String) {
    setRoute(currentRoute, NavRoute.WebPage(title, url))
}

fun updateFloatState(state: MutableState<Float>, value: Float) {
    state.value = value
}

// Shows up to maxAds rewarded ads in a row, then runs onDone.
fun showReadAd(manager: AdManager, scope: CoroutineScope, maxAds: Int, placement: String, onDone: () -> Unit) {
    val count = IntHolder()
    continueRewardedAdLoop(BooleanHolder(), count, maxAds, manager, placement, scope, onDone, 500L, 20000L, 200L)
}

fun loadStoredBooksBridge(store: BookshelfStore, storage: AppStorage): List<BookSummary> {
    return loadStoredBooks(store, storage)
}

// Exact title match first, then a match where either title contains the other.
fun findEpisodeByTitle(episodes: List<Episode>, title: String?): Episode? {
    if (title != null && !title.isBlank()) {
        val exact = episodes.firstOrNull { it.title == title }
        if (exact == null) {
            return episodes.firstOrNull { it.title.contains(title) || title.contains(it.title) }
        }
        return exact
    }
    return null
}

fun showSheet(sheetVisible: MutableState<Boolean>) {
    setSheetVisible(sheetVisible, true)
}

fun navigateMain(currentRoute: MutableState<NavRoute>) {
    setRoute(currentRoute, NavRoute.Main)
}

fun readIntState(state: MutableState<Int>): Int {
    return state.value
}

/**
 * runCallback is false here, so the loop ends without running onDone.
 */
fun stopAdLoop(flag: BooleanHolder, count: IntHolder, onDone: () -> Unit, reason: String) {
    endAdLoop(flag, count, onDone, false, reason)
}

fun playAudioEpisodeBridge(
    routeState: MutableState<*>,
    backRoute: MutableState<*>,
    errorMessage: MutableState<*>,
    isLoading: MutableState<*>,
    isAudioReady: MutableState<*>,
    adRequired: MutableState<*>,
    manager: AdManager,
    audioBook: MutableState<*>,
    player: AudioPlayer,
    scope: CoroutineScope,
    audioEpisodes: MutableState<*>,
    audioUrl: MutableState<*>,
    audioError: MutableState<*>,
    isAudioPlaying: MutableState<*>,
    isAudioLoading: MutableState<*>,
    selectedSummary: MutableState<*>,
    selectedEpisode: MutableState<*>,
    recentReads: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    api: AudioApi,
    pendingEpisode: MutableState<*>,
    summary: BookSummary,
    episode: Episode?,
    autoPlay: Boolean,
    restart: Boolean
) {
    playAudioEpisode(
        routeState, backRoute, errorMessage, isLoading, isAudioReady, adRequired, manager, audioBook, player, scope,
        audioEpisodes, audioUrl, audioError, isAudioPlaying, isAudioLoading, selectedSummary, selectedEpisode,
        recentReads, store, shelfBooks, api, pendingEpisode, summary, episode, autoPlay, restart
    )
}

fun selectSummaryAction(state: MutableState<*>, summary: BookSummary) {
    selectSummary(state, summary)
}

fun summaryActionRowContent(state: MutableState<*>, scope: RowScope, composer: Composer, changed: Int) {
    summaryActionRow(state, scope, composer, changed)
}

fun startListenFlow(
    maxAds: Int,
    adRequired: MutableState<Boolean>,
    scope: CoroutineScope,
    player: AudioPlayer,
    api: AudioApi,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>,
    manager: AdManager,
    summary: BookSummary,
    episode: Episode?
) {
    // When an ad is required, the listen flow resumes only from the ad loop's onDone. The return
    // keeps the session from also starting straight away.
    if (isAdRequired(adRequired)) {
        showReadAd(manager, scope, maxAds, "REWARDED_LISTEN") {
            resumeAfterListenAd(
                adRequired, scope, summary, episode, player, api,
                errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute
            )
        }
        return
    }
    resumeReadingSession(
        scope, summary, episode, player, api,
        errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute
    )
}

fun handleBookClick(
    overlayVisible: MutableState<Boolean>,
    storage: AppStorage,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>,
    scope: CoroutineScope,
    recentReads: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    detailBook: MutableState<*>,
    detailEpisodes: MutableState<*>,
    detailLoading: MutableState<*>,
    detailError: MutableState<*>,
    selectedSummary: MutableState<BookSummary?>,
    unlockedChapterCount: MutableState<*>,
    selectedEpisode: MutableState<Episode?>,
    player: AudioPlayer,
    audioBook: MutableState<*>,
    audioEpisodes: MutableState<*>,
    audioUrl: MutableState<*>,
    audioError: MutableState<*>,
    isAudioPlaying: MutableState<*>,
    isAudioLoading: MutableState<*>,
    isAudioReadyToPlay: MutableState<*>,
    store: BookshelfStore,
    pendingEpisode: MutableState<*>,
    api: AudioApi,
    playerError: MutableState<*>,
    adRequired: MutableState<Boolean>,
    manager: AdManager,
    maxAds: Int,
    summary: BookSummary
) {
    // The overlay is hidden for every branch, including early returns. Welfare books are checked
    // first, then locked books, then audio. Any other non-blank type opens the summary panel. A
    // null or blank type falls through to a full detail load.
    setOverlayVisible(overlayVisible, false)
    if (isWelfareBook(summary)) {
        cacheCoverUrl(storage, summary)
        setBackRoute(backRoute, NavRoute.Main)
        setRoute(currentRoute, NavRoute.WelfareReaderScreen(summary.copy(displayStatus = "reading", source = "welfare")))
        return
    }
    if (isBookLocked(summary)) {
        openBookDetail(
            scope, recentReads, shelfBooks, detailBook, detailEpisodes, detailLoading, detailError, selectedSummary,
            unlockedChapterCount, selectedEpisode, player, currentRoute, audioBook, audioEpisodes, audioUrl,
            audioError, isAudioPlaying, isAudioLoading, isAudioReadyToPlay, store, pendingEpisode, summary
        )
        return
    }
    if (summary.type == "audio") {
        playExternalEpisode(
            scope, api, recentReads, shelfBooks, detailBook, playerError, detailError, selectedSummary, adRequired,
            selectedEpisode, manager, currentRoute, player, audioBook, audioEpisodes, audioUrl, audioError,
            isAudioPlaying, isAudioLoading, isAudioReadyToPlay, store, pendingEpisode, summary
        )
        return
    }
    val type = summary.type
    if (!type.isNullOrBlank()) {
        showSummaryPanel(
            detailBook, playerError, selectedSummary, adRequired, selectedEpisode, maxAds, recentReads, store,
            shelfBooks, backRoute, currentRoute, manager, scope, summary.copy(displayStatus = "reading"),
            autoPlay = false
        )
        return
    }
    startDetailLoad(
        scope, api, recentReads, shelfBooks, detailBook, playerError, detailError, selectedSummary, adRequired,
        selectedEpisode, manager, currentRoute, player, audioBook, audioEpisodes, audioUrl, audioError,
        isAudioPlaying, isAudioLoading, isAudioReadyToPlay, store, pendingEpisode, maxAds, backRoute, summary
    )
}

/**
 * The return route is read before setRoute, since afterwards currentRoute already holds Listen.
 */
fun openListenKeepingRoute(currentRoute: MutableState<NavRoute>, returnRoute: MutableState<NavRoute>) {
    setReturnRoute(returnRoute, currentRouteOf(currentRoute))
    setRoute(currentRoute, NavRoute.Listen)
}

fun updateIntState(state: MutableState<Int>, value: Int) {
    state.value = value
}

// Ends the ad loop once; onDone only runs when runCallback is set.
fun endAdLoop(flag: BooleanHolder, count: IntHolder, onDone: () -> Unit, runCallback: Boolean, reason: String) {
    if (!flag.value) {
        flag.value = true
        val message = "[AdLoop] " + reason + "\uff0c\u5df2\u5c55\u793a " + count.value + " \u652f"
        println(message)
        if (runCallback) {
            onDone()
        }
    }
}

fun startReadingEpisodesBridge(
    routeState: MutableState<*>,
    backRoute: MutableState<*>,
    errorMessage: MutableState<*>,
    isLoading: MutableState<*>,
    isAudioReady: MutableState<*>,
    adRequired: MutableState<*>,
    audioBook: MutableState<*>,
    player: AudioPlayer,
    scope: CoroutineScope,
    audioEpisodes: MutableState<*>,
    audioUrl: MutableState<*>,
    audioError: MutableState<*>,
    isAudioPlaying: MutableState<*>,
    isAudioLoading: MutableState<*>,
    selectedSummary: MutableState<*>,
    selectedEpisode: MutableState<*>,
    recentReads: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    pendingEpisode: MutableState<*>,
    summary: BookSummary,
    episodes: List<Episode>,
    startIndex: Int,
    autoPlay: Boolean,
    restart: Boolean
) {
    startReadingEpisodes(
        routeState, backRoute, errorMessage, isLoading, isAudioReady, adRequired, audioBook, player, scope,
        audioEpisodes, audioUrl, audioError, isAudioPlaying, isAudioLoading, selectedSummary, selectedEpisode,
        recentReads, store, shelfBooks, pendingEpisode, summary, episodes, startIndex, autoPlay, restart
    )
}

fun toggleFavoriteAction(
    books: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    tracker: AnalyticsTracker,
    summary: BookSummary
) {
    toggleFavorite(books, store, tracker, summary)
}

fun resumeReadingSession(
    scope: CoroutineScope,
    summary: BookSummary,
    episode: Episode?,
    player: AudioPlayer,
    api: AudioApi,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>
) {
    scope.launch {
        // A failed detail fetch becomes null, so chapters come from an empty episode list rather
        // than aborting.
        val detail: BookDetail? = runCatching { api.fetchDetail(summary) }.getOrNull()
        val chapters = ApiUrls.chapterList(detail?.episodes.orEmpty())
        val savedState = ChapterContent.loadReaderProgress(summary.id)
        // A saved id may be a chapter id or a source-page-url hash, the two forms episodeKey
        // produces.
        val savedEpisode = savedState?.episodeId?.let { savedId ->
            chapters.firstOrNull { ch -> ch.id == savedId || ch.sourcePageUrl?.hashCode() == savedId }
        }
        // An explicit episode wins over the saved one, which wins over the first chapter.
        val selectedEpisode = episode ?: savedEpisode ?: chapters.firstOrNull()
        val selectedIndex = chapters.indexOfFirst { ch ->
            (selectedEpisode != null && ch.id == selectedEpisode.id) ||
                    (!ch.sourcePageUrl.isNullOrBlank() && ch.sourcePageUrl == selectedEpisode?.sourcePageUrl)
        }.coerceAtLeast(0)
        // The saved position only applies when resuming the saved episode itself. Choosing a
        // different episode starts at 0.
        val savedPos = if (savedEpisode != null && selectedEpisode == savedEpisode) {
            savedReadPositionBridge(savedState)
        } else {
            0
        }
        // The player and flags are reset before reader state is saved and the route switches, so
        // the Listen screen does not see stale audio state.
        player.reset()
        setErrorBridge(errorMessage, null)
        setLoadingBridge(isLoading, false)
        setAudioReadyBridge(isAudioReadyToPlay, false)
        ChapterContent.saveBookReaderState(summary, chapters, selectedIndex, "", savedPos)
        setBackRouteBridge(
            backRoute,
            NavRoute.Detail(bookId = summary.id, is30Mode = false, type = summary.type, summary = summary)
        )
        setRouteBridge(currentRoute, NavRoute.Listen)
    }
}

fun removeBook(books: SnapshotStateList<BookSummary>, store: BookshelfStore, summary: BookSummary) {
    // The shelf is saved even when nothing matched and the list is unchanged.
    books.removeAll { matchesShelfBook(summary, it) }
    store.saveShelf(books)
}

fun hideSheet(sheetVisible: MutableState<Boolean>) {
    setSheetVisible(sheetVisible, false)
}

fun readScreenMode(state: MutableState<ScreenMode>): ScreenMode {
    return state.value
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
    // The loop has already ended, e.g. the user closed an ad, so no further ad is shown.
    if (flag.value) {
        return
    }
    val shown = count.value
    // With maxAds of 0 or less this ends at once and still runs onDone.
    if (shown >= maxAds) {
        endAdLoop(flag, count, onDone, true, "\u5df2\u62c9\u6ee1 " + maxAds + " \u652f")
        return
    }
    // The count rises before the first ad shows. So after ad n its value is n, and a later call
    // with maxAds n ends the loop.
    if (shown == 0) {
        count.value = shown + 1
        manager.showRewardedAd(
            placement,
            {
                continueAdLoopCallback(
                    flag, count, maxAds, manager, placement, scope, onDone,
                    initialDelayMs, waitTimeoutMs, pollIntervalMs
                )
            },
            { onAdLoopClosed(count, flag, onDone) }
        )
        return
    }
    // Later ads wait initialDelayMs, then poll every pollIntervalMs. They stop once an ad is ready
    // or waited reaches waitTimeoutMs. waited counts only poll sleeps, so the initial delay is not
    // part of the timeout.
    scope.launch {
        delay(initialDelayMs)
        var waited = 0L
        while (true) {
            if (manager.isRewardAdReady() || waited >= waitTimeoutMs) {
                // The loop may have ended while this coroutine was waiting, so the flag is checked
                // again before showing anything.
                if (flag.value) {
                    return@launch
                }
                // Readiness is checked again, because the condition above also passes on timeout
                // alone.
                if (!manager.isRewardAdReady()) {
                    stopAdLoopBridge(
                        flag, count, onDone,
                        "\u540e\u7eed\u6fc0\u52b1\u5e7f\u544a " + waitTimeoutMs
                                + "ms \u5185\u672a\u5c31\u7eea\uff0c\u7ed3\u675f\u5faa\u73af"
                    )
                    return@launch
                }
                // As with the first ad, the count rises before showing, so the close message
                // reports this ad's number.
                count.value++
                manager.showRewardedAd(
                    placement,
                    {
                        continueAdLoopBridge(
                            flag, count, maxAds, manager, placement, scope, onDone,
                            initialDelayMs, waitTimeoutMs, pollIntervalMs
                        )
                    },
                    {
                        stopAdLoopBridge(
                            flag, count, onDone,
                            "\u7b2c " + count.value + " \u652f\u4e2d\u9014\u9000\u51fa\uff0c\u7ed3\u675f\u5faa\u73af"
                        )
                    }
                )
                return@launch
            }
            delay(pollIntervalMs)
            waited += pollIntervalMs
        }
    }
}

fun isSameEpisodeBridge(episode: Episode?, other: Episode?): Boolean {
    return isSameEpisode(episode, other)
}

fun playerEventAction(
    scope: CoroutineScope,
    player: AudioPlayer,
    progress: State<*>,
    isAudioPlaying: MutableState<*>,
    isAudioLoading: MutableState<*>,
    audioError: MutableState<*>,
    audioUrl: MutableState<*>,
    isAudioReadyToPlay: MutableState<*>,
    event: PlayerEvent
) {
    handlePlayerEvent(
        scope, player, progress, isAudioPlaying, isAudioLoading, audioError, audioUrl, isAudioReadyToPlay, event
    )
}

fun startReaderFlow(
    maxAds: Int,
    selectedSummary: MutableState<BookSummary?>,
    selectedEpisode: MutableState<Episode?>,
    adRequired: MutableState<Boolean>,
    recentReads: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>,
    manager: AdManager,
    scope: CoroutineScope
) {
    // Without a selected summary, nothing happens. The episode may still be null, and the reader
    // then opens with no selected episode id.
    val summary = selectedSummaryOf(selectedSummary) ?: return
    val episode = selectedEpisodeOf(selectedEpisode)
    if (isAdRequired(adRequired)) {
        // The reader opens only from the ad loop's onDone, and the return prevents a second,
        // immediate open.
        showReadAd(manager, scope, maxAds, "REWARDED_READER") {
            resumeAfterReaderAd(adRequired, recentReads, summary, episode, store, shelfBooks, backRoute, currentRoute)
        }
        return
    }
    updateProgress(recentReads, summary, episode, store, shelfBooks, backRoute, currentRoute)
}

fun isSameBook(summary: BookSummary, other: BookSummary): Boolean {
    // Books count as the same by id alone.
    return other.id == summary.id
}

fun openListenFromMain(returnRoute: MutableState<NavRoute>, currentRoute: MutableState<NavRoute>) {
    setReturnRoute(returnRoute, NavRoute.Main)
    setRoute(currentRoute, NavRoute.Listen)
}

fun writeScreenMode(state: MutableState<ScreenMode>, value: ScreenMode) {
    state.value = value
}

// Episode id when positive, otherwise the hash of its source page url.
fun episodeKey(episode: Episode?): Int? {
    if (episode == null) {
        return null
    }
    if (episode.id > 0) {
        return episode.id
    }
    val sourcePageUrl = episode.sourcePageUrl
    if (!sourcePageUrl.isNullOrBlank()) {
        return episode.sourcePageUrl.hashCode()
    }
    return null
}

fun playbackPositionBridge(
    recentReads: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?
): Long {
    return playbackPosition(recentReads, shelfBooks, summary, episode)
}

fun listenRouteAction(
    route: NavRoute,
    audioBook: MutableState<*>,
    audioEpisodes: MutableState<*>,
    audioUrl: MutableState<*>,
    audioError: MutableState<*>,
    isAudioPlaying: MutableState<*>,
    adRequired: MutableState<Boolean>,
    maxAds: Int,
    scope: CoroutineScope,
    player: AudioPlayer,
    api: AudioApi,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    isAudioReadyToPlay: MutableState<Boolean>,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>,
    manager: AdManager,
    summary: BookSummary,
    episode: Episode?
) {
    handleListenRoute(
        route, audioBook, audioEpisodes, audioUrl, audioError, isAudioPlaying, adRequired, maxAds, scope, player,
        api, errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute, manager, summary, episode
    )
}

fun updateProgress(
    recentReads: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    backRoute: MutableState<NavRoute>,
    currentRoute: MutableState<NavRoute>
) {
    val now = TimeUtils.nowMillis()
    // The same timestamp goes into the recent entry and the shelf entry, so both show the same
    // update time. The recent list is saved right after the change.
    addBookToFront(recentReads, summary.copy(lastEpisodeTitle = episode?.title, updatedAtMillis = now))
    store.saveRecentReads(recentReads)

    // The shelf is matched by id and only updated when the book is already there. A book not on
    // the shelf is never added here.
    val shelfIndex = shelfBooks.indexOfFirst { it.id == summary.id }.takeIf { it >= 0 }
    if (shelfIndex != null) {
        shelfBooks[shelfIndex] = shelfBooks[shelfIndex].copy(updatedAtMillis = now)
        store.saveShelf(shelfBooks)
    }

    // The back route is set before the route, so the reader's back action leads to this book's
    // detail.
    setBackRoute(backRoute, NavRoute.Detail(bookId = summary.id, is30Mode = false, type = summary.type, summary = summary))
    setRoute(currentRoute, NavRoute.Reader(summary = summary, selectedEpisodeId = episode?.id))
}

fun removeRecentBook(recentReads: SnapshotStateList<BookSummary>, store: BookshelfStore, summary: BookSummary) {
    recentReads.removeAll { matchesRecentBook(summary, it) }
    store.saveRecentReads(recentReads)
}

fun hideDialog(dialogVisible: MutableState<Boolean>) {
    setDialogVisible(dialogVisible, false)
}

fun readNavRoute(state: MutableState<NavRoute>): NavRoute {
    return state.value
}

// Prefers a positive scroll hint; a char offset only counts above 50.
fun savedReadPosition(state: ReaderProgressState?): Int {
    // A positive scroll hint always wins. A char offset counts only above 50: 30 gives 0, 120
    // gives 120.
    state?.scrollHint?.takeIf { it > 0 }?.let { return it }
    state?.charOffset?.takeIf { it > 50 }?.let { return it.coerceAtLeast(0) }
    return 0
}

fun resumeTitleBridge(
    recentReads: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary
): String {
    return resumeTitle(recentReads, shelfBooks, summary)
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
    continueRewardedAdLoop(
        flag, count, maxAds, manager, placement, scope, onDone, initialDelayMs, waitTimeoutMs, pollIntervalMs
    )
}

fun startListeningAction(
    routeState: MutableState<*>,
    backRoute: MutableState<*>,
    errorMessage: MutableState<*>,
    isLoading: MutableState<*>,
    isAudioReady: MutableState<*>,
    adRequired: MutableState<*>,
    manager: AdManager,
    audioBook: MutableState<*>,
    player: AudioPlayer,
    scope: CoroutineScope,
    audioEpisodes: MutableState<*>,
    audioUrl: MutableState<*>,
    audioError: MutableState<*>,
    isAudioPlaying: MutableState<*>,
    isAudioLoading: MutableState<*>,
    selectedSummary: MutableState<*>,
    selectedEpisode: MutableState<*>,
    recentReads: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelfBooks: SnapshotStateList<BookSummary>,
    api: AudioApi,
    pendingEpisode: MutableState<*>,
    summary: BookSummary
) {
    startListening(
        routeState, backRoute, errorMessage, isLoading, isAudioReady, adRequired, manager, audioBook, player, scope,
        audioEpisodes, audioUrl, audioError, isAudioPlaying, isAudioLoading, selectedSummary, selectedEpisode,
        recentReads, store, shelfBooks, api, pendingEpisode, summary
    )
}
