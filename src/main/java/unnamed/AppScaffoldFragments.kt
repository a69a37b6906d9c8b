// Decompiled lambda bodies and flow helpers of the scaffold that nothing calls: their parameter lists
// match no caller, so they stay out of the build (README, "Left out of the build").
package unnamed

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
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
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.EmptyState
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.PreAdConfigKt
import com.priratra.chengziqipao.ReaderProgressState
import com.priratra.chengziqipao.ResolvedMedia
import com.priratra.chengziqipao.WelfareGateConfig
import com.priratra.chengziqipao.backgroundImageUrls
import com.priratra.chengziqipao.utils.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorTargetType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorType
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns exactly what loadStoredBooks produces for this store and storage, with no filtering,
 * sorting or caching added, so any change to which books count as stored belongs in
 * loadStoredBooks.
 */
fun loadStoredBooksBridge(store: BookshelfStore, storage: LaunchPreferences): List<BookSummary> {
    return loadStoredBooks(store, storage)
}

/**
 * Passes all twenty-six arguments to playAudioEpisode in the same order. Most states are
 * star-typed MutableState holders, so the compiler cannot tell two of them apart. Argument
 * position alone keeps, say, audioUrl out of the audioError slot, so a reordering on either side
 * must be mirrored on the other.
 */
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

/**
 * Hands the chosen summary and its holder state to openSummary; what is written into the state is
 * decided there, not here.
 */
fun selectSummaryAction(state: MutableState<*>, summary: BookSummary) {
    openSummary(state, summary)
}

/**
 * Takes the row scope, the caller's Composer and the changed bitmask as plain parameters, so it
 * can only be called from code already inside composition. The composer and mask must reach
 * summaryActionRow untouched, because the mask tells it which inputs changed.
 */
fun summaryActionRowContent(state: MutableState<*>, scope: RowScope, composer: Composer, changed: Int) {
    summaryActionRow(state, scope, composer, changed)
}

fun handleBookClick(
    overlayVisible: MutableState<Boolean>,
    storage: LaunchPreferences,
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>,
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
    setVisible(overlayVisible, false)
    // A welfare book never reaches the lock, audio or detail checks. Its cover is cached through
    // storage, the back route is pointed at Main, and the welfare reader opens on a copy whose
    // type is forced to "reading" and whose source is "welfare", whatever the book carried before.
    if (isWelfareBook(summary)) {
        cacheCover(storage, summary)
        setPlayState(backRoute, PageState.Main.INSTANCE)
        setPlayState(currentRoute, PageState.WelfareReaderScreen(summary.copy(type = "reading", source = "welfare")))
        return
    }
    // This check runs before the audio one, so a locked audio book takes the detail path and never
    // starts playback from here; only unlocked books reach the type checks below.
    if (isBookLocked(summary)) {
        openBookDetail(
            scope, recentReads, shelfBooks, detailBook, detailEpisodes, detailLoading, detailError, selectedSummary,
            unlockedChapterCount, selectedEpisode, player, currentRoute, audioBook, audioEpisodes, audioUrl,
            audioError, isAudioPlaying, isAudioLoading, isAudioReadyToPlay, store, pendingEpisode, summary
        )
        return
    }
    // The test is an exact string match: a type of "Audio" or "audio " is non-blank but not equal,
    // so such a book falls to the summary-panel branch and is handled as reading.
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
        // The panel gets a copy whose type is forced to "reading", so a book whose type is, for
        // example, "comic" is handled here as a reading book.
        showSummaryPanel(
            detailBook, playerError, selectedSummary, adRequired, selectedEpisode, maxAds, recentReads, store,
            shelfBooks, backRoute, currentRoute, manager, scope, summary.copy(type = "reading"),
            autoPlay = false
        )
        return
    }
    // Reached only for a null or blank type; the original summary, with its type unchanged, goes
    // to startDetailLoad together with maxAds and backRoute.
    startDetailLoad(
        scope, api, recentReads, shelfBooks, detailBook, playerError, detailError, selectedSummary, adRequired,
        selectedEpisode, manager, currentRoute, player, audioBook, audioEpisodes, audioUrl, audioError,
        isAudioPlaying, isAudioLoading, isAudioReadyToPlay, store, pendingEpisode, maxAds, backRoute, summary
    )
}

/**
 * Unlike playAudioEpisodeBridge, this takes no AdManager or AudioApi and receives the full episode
 * list with a start index instead of one episode. The twenty-five arguments reach
 * startReadingEpisodes in the same order, so both parameter lists must change together.
 */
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

/**
 * A plain read of the state; when called during composition, the reading scope is subscribed and
 * recomposes after writeScreenMode stores a new value.
 */
fun readScreenMode(state: MutableState<ScreenMode>): ScreenMode {
    return state.value
}

/**
 * Hands the event to handlePlayerEvent together with the progress state and the audio states, in
 * that function's order: playing, loading, error, url, then ready-to-play.
 */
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

/**
 * Any composition scope that read this state, for example through readScreenMode, is scheduled to
 * recompose after the write; the write itself returns at once.
 */
fun writeScreenMode(state: MutableState<ScreenMode>, value: ScreenMode) {
    state.value = value
}

/**
 * Returns getPlaybackPosition's result unchanged; both recent reads and the shelf are handed over,
 * and episode may be null.
 */
fun playbackPositionBridge(
    recentReads: SnapshotStateList<BookSummary>,
    shelfBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?
): Long {
    return getPlaybackPosition(recentReads, shelfBooks, summary, episode)
}

/**
 * route is a PageState value fixed at call time, while currentRoute and backRoute are holders
 * whose values may change later; handleListenRoute receives all nineteen arguments in this order.
 */
fun listenRouteAction(
    route: PageState,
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
    backRoute: MutableState<PageState>,
    currentRoute: MutableState<PageState>,
    manager: AdManager,
    summary: BookSummary,
    episode: Episode?
) {
    handleListenRoute(
        route, audioBook, audioEpisodes, audioUrl, audioError, isAudioPlaying, adRequired, maxAds, scope, player,
        api, errorMessage, isLoading, isAudioReadyToPlay, backRoute, currentRoute, manager, summary, episode
    )
}

/**
 * Takes one summary and no episode, autoPlay or restart flag, unlike playAudioEpisodeBridge; the
 * twenty-three arguments go to startListening in order, so the episode to play is chosen there.
 */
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

/**
 * Example: an audio book with a non-blank sourceUrl that is not resolved yet, source "search" and
 * a sourceId set is not external; the same book with source "banner", or with a blank sourceId,
 * is. Once isAudioResolved reports the book resolved, no source value makes it external.
 */
internal fun isExternalAudioBook(book: BookSummary): Boolean {
    // An external audio book has a URL that is not resolved yet, and it either came from a banner
    // or has no sourceId.
    return book.type == "audio" &&
        !book.sourceUrl.isNullOrBlank() &&
        !isAudioResolved(book) &&
        (book.source == "banner" || book.sourceId.isNullOrBlank())
}

internal fun closeDialogAndPlay(
    dialogVisible: MutableState<Boolean>,
    player: AudioPlayer,
    book: BookSummary,
    episode: Episode,
    coroutineScope: CoroutineScope,
    audioPlaying: MutableState<Boolean>,
    audioBook: MutableState<BookSummary?>,
    audioEpisode: MutableState<Episode?>,
    audioChapters: MutableState<List<Episode>>,
    audioLoading: MutableState<Boolean>,
    audioPosition: MutableState<Long>,
    audioDuration: MutableState<Long>,
    readingBooks: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    listenedBooks: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    audioError: MutableState<String?>
) {
    // The dialog is hidden before playback is requested.
    dialogVisible.value = false
    // The flag is cleared first, so the dialog stays closed even if playEpisode throws.
    // dialogVisible is the only argument not handed on; the other sixteen go to playEpisode in the
    // order received.
    playEpisode(
        player,
        book,
        episode,
        coroutineScope,
        audioPlaying,
        audioBook,
        audioEpisode,
        audioChapters,
        audioLoading,
        audioPosition,
        audioDuration,
        readingBooks,
        bookshelfStore,
        listenedBooks,
        audioApi,
        audioError
    )
}

/**
 * Casts page to PageState.Detail. Any other page throws ClassCastException, so call this only
 * while the detail page is shown.
 */
fun startReadingFromPage(
    page: PageState,
    showRewardDialogState: MutableState<Boolean>,
    rewardGrantedState: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    showTipState: MutableState<Boolean>,
    showReaderState: MutableState<Boolean>,
    manager: AdManager,
    adLoadingState: MutableState<Boolean>,
    player: AudioPlayer,
    scope: CoroutineScope,
    autoPlayState: MutableState<Boolean>,
    showPlayerState: MutableState<Boolean>,
    miniPlayerState: MutableState<Boolean>,
    resumeState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    bufferingState: MutableState<Boolean>,
    showDetailState: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    api: AudioApi,
    errorState: MutableState<Boolean>,
    summary: BookSummary,
    episode: Episode
) = startReadingInternal(
    showRewardDialogState,
    rewardGrantedState,
    unlockedState,
    loadingState,
    showTipState,
    showReaderState,
    manager,
    adLoadingState,
    player,
    scope,
    autoPlayState,
    showPlayerState,
    miniPlayerState,
    resumeState,
    playingState,
    bufferingState,
    showDetailState,
    favorites,
    store,
    recentBooks,
    api,
    errorState,
    summary,
    episode,
    requireReward = (page as PageState.Detail).requireReward
)

/**
 * Expression body that returns handleBookClick's result for the same thirty arguments in the same
 * order, with index just before summary. Most states here are MutableState<Boolean>, so the
 * reader, listen, pending and sheet flags can be swapped by position without a compile error.
 */
fun handleBookClickWith(
    detailVisibleState: MutableState<Boolean>,
    preferences: LaunchPreferences,
    readModeState: MutableState<Boolean>,
    listenModeState: MutableState<Boolean>,
    scope: CoroutineScope,
    favorites: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    pendingReadState: MutableState<Boolean>,
    pendingListenState: MutableState<Boolean>,
    pendingPlaybackState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    adLoadingState: MutableState<Boolean>,
    showReaderState: MutableState<Boolean>,
    player: AudioPlayer,
    showPlayerState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    bufferingState: MutableState<Boolean>,
    showListenSheetState: MutableState<Boolean>,
    showChapterListState: MutableState<Boolean>,
    showEpisodeListState: MutableState<Boolean>,
    miniPlayerState: MutableState<Boolean>,
    store: BookshelfStore,
    autoPlayState: MutableState<Boolean>,
    api: AudioApi,
    resumeState: MutableState<Boolean>,
    errorState: MutableState<Boolean>,
    manager: AdManager,
    index: Int,
    summary: BookSummary
) = handleBookClick(
    detailVisibleState,
    preferences,
    readModeState,
    listenModeState,
    scope,
    favorites,
    recentBooks,
    pendingReadState,
    pendingListenState,
    pendingPlaybackState,
    unlockDialogState,
    loadingState,
    adLoadingState,
    showReaderState,
    player,
    showPlayerState,
    playingState,
    bufferingState,
    showListenSheetState,
    showChapterListState,
    showEpisodeListState,
    miniPlayerState,
    store,
    autoPlayState,
    api,
    resumeState,
    errorState,
    manager,
    index,
    summary
)

/**
 * An expression-bodied composable that emits exactly what bottomNavigationBar emits for the given
 * icon, book list and callback; the callback receives an IconKind, not a chapter or a book.
 */
@Composable
fun ChapterList(
    icon: IconKind,
    list: List<BookSummary>,
    callback: (IconKind) -> Unit
) = bottomNavigationBar(
    icon,
    list,
    callback
)

/**
 * Same rule as the reading entry points: page must be a PageState.Detail, or the cast throws
 * before dispatchAction runs.
 */
fun handleAction(
    page: PageState,
    showRewardDialogState: MutableState<Boolean>,
    rewardGrantedState: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    showTipState: MutableState<Boolean>,
    index: Int,
    favorites: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    showReaderState: MutableState<Boolean>,
    adLoadingState: MutableState<Boolean>,
    manager: AdManager,
    scope: CoroutineScope,
    summary: BookSummary,
    episode: Episode
) = dispatchAction(
    showRewardDialogState,
    rewardGrantedState,
    unlockedState,
    loadingState,
    showTipState,
    index,
    favorites,
    store,
    recentBooks,
    showReaderState,
    adLoadingState,
    manager,
    scope,
    summary,
    episode,
    (page as PageState.Detail).requireReward
)

/**
 * Same body as startReadingFromPage. requireReward is taken from the Detail page, and any other
 * page throws ClassCastException.
 */
fun startReadingFromDetail(
    page: PageState,
    showRewardDialogState: MutableState<Boolean>,
    rewardGrantedState: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    showTipState: MutableState<Boolean>,
    showReaderState: MutableState<Boolean>,
    manager: AdManager,
    adLoadingState: MutableState<Boolean>,
    player: AudioPlayer,
    scope: CoroutineScope,
    autoPlayState: MutableState<Boolean>,
    showPlayerState: MutableState<Boolean>,
    miniPlayerState: MutableState<Boolean>,
    resumeState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    bufferingState: MutableState<Boolean>,
    showDetailState: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    api: AudioApi,
    errorState: MutableState<Boolean>,
    summary: BookSummary,
    episode: Episode
) = startReadingInternal(
    showRewardDialogState,
    rewardGrantedState,
    unlockedState,
    loadingState,
    showTipState,
    showReaderState,
    manager,
    adLoadingState,
    player,
    scope,
    autoPlayState,
    showPlayerState,
    miniPlayerState,
    resumeState,
    playingState,
    bufferingState,
    showDetailState,
    favorites,
    store,
    recentBooks,
    api,
    errorState,
    summary,
    episode,
    requireReward = (page as PageState.Detail).requireReward
)

fun trackRewardChat(summary: BookSummary) {
    // Exceptions from tracking are swallowed, so they do not interrupt the caller.
    try {
        // Only summary.title changes from call to call; the other six arguments are fixed, so
        // every event sent from here shares the same event id, page and labels. The catch takes
        // Exception only, so an Error thrown by trackEvent still reaches the caller.
        trackEvent(
            "reward_chat",
            "novel-other",
            "\u6fc0\u52b1",
            "\u804a\u5929",
            "ad",
            "\u6fc0\u52b1-\u804a\u5929",
            summary.title,
        )
    } catch (e: Exception) {
        // Tracking failures are ignored.
    }
}

// Loads the episodes from the book's source and starts playback at the episode matching the last one heard;
// without episodes the detail route is opened instead.
fun playBookFromSource(
    scope: CoroutineScope,
    history: SnapshotStateList<BookSummary>,
    shelf: SnapshotStateList<BookSummary>,
    playbackState1: MutableState<Any?>,
    playbackState2: MutableState<Any?>,
    playbackState3: MutableState<Any?>,
    playbackState4: MutableState<Any?>,
    playbackState5: MutableState<Any?>,
    playbackState6: MutableState<Any?>,
    playbackState7: MutableState<Any?>,
    player: AudioPlayer,
    routeState: MutableState<PageState>,
    playerState1: MutableState<Any?>,
    playerState2: MutableState<Any?>,
    playerState3: MutableState<Any?>,
    playerState4: MutableState<Any?>,
    playerState5: MutableState<Any?>,
    playerState6: MutableState<Any?>,
    playerState7: MutableState<Any?>,
    store: BookshelfStore,
    overlayState: MutableState<Any?>,
    summary: BookSummary,
) {
    // Returns at once; the fetch and the choice between playback and the detail route run in a
    // coroutine on scope. If scope is cancelled before the coroutine runs, neither happens and
    // routeState keeps its value.
    scope.launch {
        // Any failure while fetching, other than cancellation, counts as no episodes and falls through to the detail route.
        // A missing source url is passed as an empty string.
        val episodes: List<Episode> = runCatching {
            loadEpisodes(summary.sourceUrl ?: "")
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        if (episodes.isNotEmpty()) {
            val title = findLastEpisodeTitle(history, shelf, summary)
            // The first episode whose title equals the remembered title or contains it, or is
            // contained in it, wins. A null or blank title matches nothing, so playback starts at
            // index 0.
            val index = episodes.indexOfFirst { episode ->
                title != null && !title.isBlank() &&
                    (episode.title == title || episode.title.contains(title) || title.contains(episode.title))
            }
            // Example: the remembered title "Chapter 3" against episodes "Intro" and "Chapter 3
            // Part 1" gives index 1, because the second title contains it; with no match,
            // indexOfFirst returns -1, which becomes 0. An episode with an empty title matches any
            // non-blank remembered title, since every string contains the empty string.
            val startIndex = index.takeIf { it >= 0 } ?: 0
            // The summary is passed as a copy with type "audio", so playback sees an audio book
            // whatever type the stored summary had. The episode list, the chosen start index and
            // the literal flags true and false follow it.
            playFromEpisodeList(
                playbackState1, playbackState2, playbackState3, playbackState4, playbackState5, playbackState6,
                playbackState7, player, scope, routeState, playerState1, playerState2, playerState3, playerState4,
                playerState5, playerState6, playerState7, history, store, shelf, overlayState,
                summary.copy(type = "audio"), episodes, startIndex, true, false,
            )
        } else {
            // With no episodes, the Detail page is built for the same id with false, "audio" and
            // an audio-typed copy, so the detail screen opens on the book as audio even though
            // nothing could be loaded here.
            setPlayState(routeState, PageState.Detail(summary.id, false, "audio", summary.copy(type = "audio")))
        }
    }
}

/**
 * Meant as the body of a DisposableEffect: it installs a listener that hands each PlayerEvent to
 * handlePlayerEvent. The returned result sets a no-op listener on dispose, so events that arrive
 * after the effect leaves composition no longer write these states.
 */
fun playerEventEffect(
    scope: CoroutineScope,
    player: AudioPlayer,
    routeState: State<Any?>,
    playerState1: MutableState<Any?>,
    playerState2: MutableState<Any?>,
    playerState3: MutableState<Any?>,
    playerState4: MutableState<Any?>,
    playerState5: MutableState<Any?>,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    setPlayerEventListener { event ->
        handlePlayerEvent(scope, player, routeState, playerState1, playerState2, playerState3, playerState4,
            playerState5, event)
    }
    return effectScope.onDispose { setPlayerEventListener { _ -> } }
}

// Loads the book detail and starts playback at the episode matching the last one heard.
fun playBookFromDetail(
    scope: CoroutineScope,
    api: AudioApi,
    history: SnapshotStateList<BookSummary>,
    shelf: SnapshotStateList<BookSummary>,
    playbackState1: MutableState<Any?>,
    playbackState2: MutableState<Any?>,
    playbackState3: MutableState<Any?>,
    playbackState4: MutableState<Any?>,
    playbackState5: MutableState<Any?>,
    playbackState6: MutableState<Any?>,
    adManager: AdManager,
    adState: MutableState<Any?>,
    player: AudioPlayer,
    playerState1: MutableState<Any?>,
    playerState2: MutableState<Any?>,
    playerState3: MutableState<Any?>,
    playerState4: MutableState<Any?>,
    playerState5: MutableState<Any?>,
    playerState6: MutableState<Any?>,
    playerState7: MutableState<Any?>,
    store: BookshelfStore,
    overlayState: MutableState<Any?>,
    summary: BookSummary,
) {
    // Returns at once; the detail fetch and playback run in a coroutine on scope, and if scope is
    // cancelled first, nothing plays.
    scope.launch {
        // A failed detail fetch gives null and an empty episode list, so the episode passed to
        // playback may be null.
        val detail: BookDetail? = runCatching { api.fetchBookDetail(summary.id) }.getOrNull()
        val episodes = detail?.episodes
        // The remembered episode title is looked up in history and the shelf, then matched against
        // the fetched episodes; after a failed fetch, the match runs on an empty list.
        val episode = findEpisodeByTitle(episodes ?: emptyList(), findLastEpisodeTitle(history, shelf, summary))
        // Unlike playBookFromSource, this requests playback even when the fetch failed or returned
        // no episodes, so the null-episode case is handled inside playEpisode rather than by
        // opening the detail route here.
        playEpisode(
            playbackState1, playbackState2, playbackState3, playbackState4, playbackState5, playbackState6,
            adManager, adState, player, scope, playerState1, playerState2, playerState3, playerState4, playerState5,
            playerState6, playerState7, history, store, shelf, api, overlayState,
            summary.copy(type = "audio"), episode, true, false,
        )
    }
}

/**
 * routeState arrives as a read-only State while the five player states are writable holders, and
 * all six go to applyPlayerEvent together with the player and the event.
 */
fun handlePlayerEvent(
    scope: CoroutineScope,
    player: AudioPlayer,
    routeState: State<Any?>,
    playerState1: MutableState<Any?>,
    playerState2: MutableState<Any?>,
    playerState3: MutableState<Any?>,
    playerState4: MutableState<Any?>,
    playerState5: MutableState<Any?>,
    event: PlayerEvent,
) {
    // Each event is applied in a coroutine launched on the given scope rather than inside the
    // listener callback.
    scope.launch {
        // Every event gets its own launch, so nothing is applied inside the listener callback. If
        // scope is cancelled, events not yet applied are dropped, and the order in which two
        // events are applied depends on scope's dispatcher.
        applyPlayerEvent(player, event, routeState, playerState1, playerState2, playerState3, playerState4,
            playerState5)
    }
}

/**
 * The Composer and changed mask arrive as plain parameters, so this can only be called from code
 * already inside composition. The many MutableState<Boolean> holders are matched to handlePlayback
 * by position alone, so swapping two of them still compiles.
 */
fun onPlayAction(
    audioState: MutableState<Boolean>,
    bookshelfStore: BookshelfStore,
    adManager: AdManager,
    chatRepository: CoroutineScope,
    audioApi: AudioApi,
    audioPlayer: AudioPlayer,
    pauseState: MutableState<Boolean>,
    summaryState: MutableState<BookSummary?>,
    episodeListState: MutableState<List<Episode>>,
    selectedEpisode: MutableState<Episode?>,
    position: Int,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    retryAction: MutableState<BookSummary?>,
    bookshelfList: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    navVisible: MutableState<Boolean>,
    routeLoaded: MutableState<Boolean>,
    speedState: MutableState<Float>,
    volumeState: MutableState<Float>,
    progressState: MutableState<Float>,
    flashPackConfig: MutableState<FlashPackConfig>,
    crashCount: MutableState<Int>,
    autoNextState: MutableState<Boolean>,
    pendingEpisode: MutableState<Episode?>,
    unlockDialogState: MutableState<Boolean>,
    pendingBook: MutableState<BookSummary?>,
    durationState: MutableState<Int>,
    sheetState: MutableState<Boolean>,
    activeBook: MutableState<BookSummary?>,
    searchResults: MutableState<List<BookSummary>>,
    composer: Composer,
    changed: Int
) {
    // Forwards every argument unchanged, including the Compose composer and changed mask.
    handlePlayback(
        audioState,
        bookshelfStore,
        adManager,
        chatRepository,
        audioApi,
        audioPlayer,
        pauseState,
        summaryState,
        episodeListState,
        selectedEpisode,
        position,
        loadingState,
        errorState,
        retryAction,
        bookshelfList,
        recentBooks,
        navVisible,
        routeLoaded,
        speedState,
        volumeState,
        progressState,
        flashPackConfig,
        crashCount,
        autoNextState,
        pendingEpisode,
        unlockDialogState,
        pendingBook,
        durationState,
        sheetState,
        activeBook,
        searchResults,
        composer,
        changed
    )
    return
}

/**
 * position here is an Int, while onPlayerStateSync and refreshBookshelfForProgress pass Long
 * positions and durations to updateProgress. saveProgress gets the nine arguments in order, with
 * the position and duration states before the progress state.
 */
fun onSaveProgress(
    bookshelfList: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    positionState: MutableState<Int>,
    durationState: MutableState<Int>,
    progressState: MutableState<Float>,
    summary: BookSummary,
    episode: Episode,
    position: Int
) {
    saveProgress(
        bookshelfList,
        bookshelfStore,
        recentBooks,
        positionState,
        durationState,
        progressState,
        summary,
        episode,
        position
    )
    return
}

/**
 * route is a PageState value, not a holder, and goes first; the twenty-five arguments reach
 * prepareListening in the order received, and nothing runs after it returns.
 */
fun onPrepareListening(
    route: PageState,
    loadingState: MutableState<Boolean>,
    showErrorDialog: MutableState<Boolean>,
    localCatalog: MutableState<Boolean>,
    markChecked: MutableState<Boolean>,
    pendingState: MutableState<Boolean>,
    showSheet: MutableState<Boolean>,
    adManager: AdManager,
    showDialog: MutableState<Episode?>,
    audioPlayer: AudioPlayer,
    chatRepository: CoroutineScope,
    showToast: MutableState<Int>,
    summaryState: MutableState<BookSummary?>,
    selectedEpisode: MutableState<Episode?>,
    episodeListState: MutableState<List<Episode>>,
    pauseState: MutableState<Boolean>,
    audioState: MutableState<Boolean>,
    showPopup: MutableState<BookSummary?>,
    bookshelfList: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    resultList: MutableState<List<BookSummary>>,
    book: BookSummary,
    episode: Episode
) {
    prepareListening(
        route,
        loadingState,
        showErrorDialog,
        localCatalog,
        markChecked,
        pendingState,
        showSheet,
        adManager,
        showDialog,
        audioPlayer,
        chatRepository,
        showToast,
        summaryState,
        selectedEpisode,
        episodeListState,
        pauseState,
        audioState,
        showPopup,
        bookshelfList,
        bookshelfStore,
        recentBooks,
        audioApi,
        resultList,
        book,
        episode
    )
    return
}

/**
 * Passes both strings to updateTextState in the order given; how first and second are combined
 * into the state's value is decided there.
 */
fun updateTextStateRef(state: MutableState<String?>, first: String, second: String) {
    updateTextState(state, first, second)
}

/**
 * Calls toggleFavorite below, so on return the shelf list has been changed in place, saved through
 * store and the click tracked, all on the calling thread.
 */
fun toggleFavoriteRef(
    bookshelf: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    tracker: UserBehaviorTracker,
    book: BookSummary
) {
    toggleFavorite(bookshelf, store, tracker, book)
}

/**
 * Clears the summary panel flag and resumes the reading session.
 */
fun showSummaryPanel(
    showSummaryPanel: MutableState<Boolean>,
    f1: CoroutineScope,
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
    setVisible(showSummaryPanel, false)
    // Ten of the eleven arguments reach resumeReadingSession; the panel flag is not passed on, so
    // the session code cannot reopen the panel through it.
    resumeReadingSession(
        f1, summary, episode, n1, api,
        wasPlaying, playMode, dailyReadingMinSeconds, rewardedAdOpened, summaryReward
    )
}

/**
 * Expression body returning updateProgress's result for star-typed lists and states;
 * refreshBookshelfForProgress makes the same call with typed lists and Boolean states but discards
 * the result.
 */
fun onPlayerStateSync(bookshelf: SnapshotStateList<*>, tagStore: BookshelfStore, records: SnapshotStateList<*>, current: MutableState<*>, showPlayer: MutableState<*>, isPlaying: MutableState<*>, position: Long, duration: Long) = updateProgress(bookshelf, tagStore, records, current, showPlayer, isPlaying, position, duration)

fun launchReaderProgress(scope: CoroutineScope, current: BookSummary?, player: AudioPlayer, summaryState: MutableState<*>, episodeState: MutableState<*>, listState: MutableState<*>, loadingState: MutableState<*>, playingState: MutableState<*>, book: BookSummary, episodes: List<*>, index: Int, source: String) {
    // Returns at once; the progress load runs in the given scope and is cancelled with it.
    scope.launch {
        // current is the BookSummary value captured when this was called, not a state, so
        // loadReaderProgress sees that value even if the playing book changes before the coroutine
        // runs. Book, episodes, index and source move to the front of the argument list here.
        loadReaderProgress(book, episodes, index, source, current, player, summaryState, episodeState, listState, loadingState, playingState)
    }
}

/**
 * Example: a call with only the summary, using the defaults, stores the summary, sets the episode
 * to null and both flags to true, clears toggleState and sets enabledState to true, without
 * touching adManager.
 */
fun prepareEpisodePlayback(
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    firstFlag: MutableState<Boolean>,
    secondFlag: MutableState<Boolean>,
    toggleState: MutableState<Boolean>,
    enabledState: MutableState<Boolean>,
    adManager: AdManager,
    retryState: MutableState<Int>,
    reader: AudioPlayer,
    scope: CoroutineScope,
    pendingLink: MutableState<String>,
    message: MutableState<String>,
    summaries: MutableState<List<BookSummary>>,
    index: MutableState<Int>,
    progress: MutableState<Float>,
    retryCount: MutableState<Int>,
    loading: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    viewModel: BookshelfStore,
    playlist: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    playState: MutableState<PageState>,
    summary: BookSummary,
    episode: Episode? = null,
    withAd: Boolean = true,
    skipAd: Boolean = true,
) {
    // The states are written before the branch so that startPlaybackWithAd sees this summary,
    // episode and flags.
    summaryState.value = summary
    episodeState.value = episode
    firstFlag.value = withAd
    secondFlag.value = skipAd
    // toggleState is cleared on every call, in both branches.
    toggleState.value = false
    // When skipAd is true, which is the default, playback is only enabled. Otherwise the ad path
    // starts at once.
    if (skipAd) {
        // With skipAd true, nothing starts here; enabledState is set to true, and the stored
        // summary, episode and flags stay in their holders for later readers.
        enabledState.value = true
    } else {
        // In this branch enabledState is not written, so it keeps its old value.
        // startPlaybackWithAd gets twenty arguments, among them summaryState, episodeState and the
        // two flags just written, but not toggleState or enabledState.
        startPlaybackWithAd(
            adManager,
            summaryState,
            episodeState,
            firstFlag,
            secondFlag,
            retryState,
            reader,
            scope,
            pendingLink,
            message,
            summaries,
            index,
            progress,
            retryCount,
            loading,
            favorites,
            viewModel,
            playlist,
            audioApi,
            playState,
        )
    }
}

fun refreshBookshelfForProgress(
    list: SnapshotStateList<BookSummary>,
    viewModel: BookshelfStore,
    playlist: SnapshotStateList<BookSummary>,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>,
    position: Long,
    duration: Long,
): Unit {
    // updateProgress's result is dropped and Unit is returned, unlike onPlayerStateSync, which
    // returns what updateProgress gives.
    updateProgress(list, viewModel, playlist, state, state1, state2, position, duration)
    return Unit
}

fun prepareExternalPlayback(
    summaryState: MutableState<BookSummary?>,
    episodesState: MutableState<List<Episode>>,
    indexState: MutableState<Int>,
    flag1State: MutableState<Boolean>,
    flag2State: MutableState<Boolean>,
    flag3State: MutableState<Boolean>,
    enabledState: MutableState<Boolean>,
    reader: AudioPlayer,
    scope: CoroutineScope,
    pendingLink: MutableState<String>,
    message: MutableState<String>,
    retry: MutableState<Int>,
    progress: MutableState<Float>,
    loading: MutableState<Boolean>,
    errorVisible: MutableState<Boolean>,
    showAd: MutableState<Boolean>,
    playState: MutableState<PageState>,
    favorites: SnapshotStateList<BookSummary>,
    viewModel: BookshelfStore,
    playlist: SnapshotStateList<BookSummary>,
    playlistState: MutableState<BookSummary?>,
    summary: BookSummary,
    episodes: List<Episode>,
    index: Int,
    withAd: Boolean,
    skipAd: Boolean,
) {
    // The summary, episodes, index and flags are stored only when skipAd is true. The other branch
    // passes them straight to playExternalEpisode and leaves these states untouched.
    if (skipAd) {
        // Example: skipAd true with withAd false stores false in flag1State while flag2State and
        // flag3State still become true; no playback starts in this call.
        summaryState.value = summary
        episodesState.value = episodes
        indexState.value = index
        flag1State.value = withAd
        // flag2State and flag3State are always set to true here, whatever withAd is.
        flag2State.value = true
        flag3State.value = true
        enabledState.value = true
    } else {
        // playExternalEpisode gets eighteen arguments: skipAd and the seven states the other
        // branch would write are left out, while withAd still travels last, after summary,
        // episodes and index.
        playExternalEpisode(
            reader,
            scope,
            pendingLink,
            message,
            retry,
            progress,
            loading,
            errorVisible,
            showAd,
            playState,
            favorites,
            viewModel,
            playlist,
            playlistState,
            summary,
            episodes,
            index,
            withAd,
        )
    }
}

fun resetPlayerState(
    player: AudioPlayer,
    currentBook: MutableState<BookSummary?>,
    visible: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    request: ReadRequest
) {
    // Audio and its visible state are cleared before the reader opens, so both never run at once.
    player.stop()
    currentBook.value = null
    visible.value = false
    isPlaying.value = false
    // openReading gets the request's book id, chapter title, chapter index, source url and start
    // offset in that order. The player states are cleared first, so audio is already stopped if
    // openReading throws.
    ChapterContent.openReading(request.bookId, request.chapterTitle, request.chapterIndex, request.sourceUrl, request.startOffset)
}

fun openBookDetail(
    scope: CoroutineScope,
    api: AudioApi,
    books: SnapshotStateList<BookSummary>,
    bookshelf: SnapshotStateList<BookSummary>,
    route: MutableState<PageState>,
    previousRoute: MutableState<PageState>,
    requestId: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    currentChapters: MutableState<List<Episode>>,
    adManager: AdManager,
    error: MutableState<String?>,
    player: AudioPlayer,
    visible: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    speed: MutableState<Float>,
    lastSaveMs: MutableState<Long>,
    unlockDialogVisible: MutableState<Boolean>,
    membershipDialogVisible: MutableState<Boolean>,
    pendingEpisode: MutableState<Episode?>,
    store: BookshelfStore,
    statusText: MutableState<String?>,
    chapterIndex: Int,
    readerBook: MutableState<BookSummary?>,
    book: BookSummary
) {
    // Returns at once; the fetch and the choice between listening and reading run in a coroutine
    // on scope, so nothing happens if scope is cancelled first.
    scope.launch {
        // A failed fetch counts as null and falls through to opening the book for reading.
        val detail = runCatching { api.fetchBookDetail(book.id) }.getOrNull()
        // The detail only counts as the same audio book when the titles match or contain each other
        if (detail != null &&
            (detail.title == book.title || detail.title.contains(book.title) || book.title.contains(detail.title)) &&
            detail.episodes.isNotEmpty()
        ) {
            // The episode to start is chosen from the saved resume point in recent books or the
            // shelf.
            val episode = findEpisodeByTitle(detail.episodes, findLastEpisodeTitle(books, bookshelf, book))
            // Example: a book titled "Night Road" and a detail titled "Night Road (Audio)" with
            // episodes match by containment, so the book plays as an audio-typed copy with
            // focusPlayer false. A book with an empty title matches any detail that has episodes,
            // since every title contains the empty string.
            playAudioBook(
                route, previousRoute, requestId, currentBook, currentEpisode, currentChapters, adManager, error,
                player, scope, visible, isPlaying, speed, lastSaveMs, unlockDialogVisible, membershipDialogVisible,
                pendingEpisode, books, store, bookshelf, api, statusText, book.copy(type = "audio"), episode,
                focusPlayer = false
            )
        } else {
            // Reached on a failed fetch, a title mismatch or an empty episode list; the book opens
            // for reading as a copy typed "reading", with chapterIndex, readerBook and focusReader
            // false passed along.
            openReadingBook(
                route, previousRoute, currentBook, currentEpisode, currentChapters, chapterIndex, books, store,
                bookshelf, readerBook, error, adManager, scope, book.copy(type = "reading"),
                focusReader = false
            )
        }
    }
}
/**
 * Forwards unchanged to handleAction, so the same PageState.Detail precondition applies.
 */
fun handleActionWith(
    page: PageState,
    showRewardDialogState: MutableState<Boolean>,
    rewardGrantedState: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    showTipState: MutableState<Boolean>,
    index: Int,
    favorites: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    showReaderState: MutableState<Boolean>,
    adLoadingState: MutableState<Boolean>,
    manager: AdManager,
    scope: CoroutineScope,
    summary: BookSummary,
    episode: Episode
) = handleAction(
    page,
    showRewardDialogState,
    rewardGrantedState,
    unlockedState,
    loadingState,
    showTipState,
    index,
    favorites,
    store,
    recentBooks,
    showReaderState,
    adLoadingState,
    manager,
    scope,
    summary,
    episode
)

/**
 * Reads the pending summary, book list, index and two flags from holders rather than arguments, so
 * those holders must be filled before this is called; an empty summary holder makes the call do
 * nothing.
 */
fun startEpisodeWithAd(
    adManager: AdManager,
    summary: MutableState<BookSummary?>,
    audio: MutableState<List<BookSummary>?>,
    episodeIndex: MutableState<Int>,
    audio2: MutableState<Boolean>,
    needsRewardAd: MutableState<Boolean>,
    player: AudioPlayer,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>,
    playerVisible: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    state: MutableState<String?>,
    resumeRequested: MutableState<Boolean>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    autoAdvance: MutableState<Boolean>
) {
    // A null summary ends the call before any ad is requested or any state is written.
    val book = readSummary(summary) ?: return
    // The list, index and flag are read once here, so the rewarded-ad callback later plays with
    // the values from the moment the ad was requested, even if these states change while the ad is
    // up.
    val books = getSummaries(audio)
    val index = getIntValue2(episodeIndex)
    val flag = getBooleanValue(audio2)
    val needsAd = getBooleanValue(needsRewardAd)
    // Unlike startPlaybackWithAd, this never changes the route.
    if (needsAd) {
        // In this branch, playback runs only if showRewardedAd invokes the callback for the
        // REWARDED_LISTEN placement. needsRewardAd itself, not its snapshot, is passed on, so
        // playRewardedEpisode can read or change it.
        adManager.showRewardedAd("REWARDED_LISTEN") {
            playRewardedEpisode(
                book, books, index, flag, needsRewardAd, player, scope, requestGeneration, currentBook,
                currentEpisode, episodes, playerVisible, playerReady, state, resumeRequested, recentBooks, store,
                bookshelf, autoAdvance)
        }
    } else {
        // Without an ad, playExternalEpisode gets the player, scope and states first and book,
        // books, index and flag last, the reverse of playRewardedEpisode's order; needsRewardAd is
        // not passed at all.
        playExternalEpisode(
            player, scope, requestGeneration, currentBook, currentEpisode, episodes, playerVisible, playerReady,
            state, resumeRequested, recentBooks, store, bookshelf, autoAdvance, book, books, index, flag)
    }

}

fun toggleFavorite(
    bookshelf: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    analytics: UserBehaviorTracker,
    summary: BookSummary
) {
    // Removal drops every entry with this id, so duplicates also go.
    val wasFavorite = bookshelf.any { it.id == summary.id }
    if (wasFavorite) {
        bookshelf.removeAll { it.id == summary.id }
    } else {
        // The timestamp is taken only when adding and is stamped as favoritedAtMillis on a copy;
        // the summary passed in is left unchanged, as is every entry already on the shelf.
        val addedAt = now()
        // A missing or blank type defaults to "reading".
        val type = summary.type?.takeIf { !it.isBlank() } ?: "reading"
        // New favorites go to the front of the shelf.
        bookshelf.add(0, summary.copy(favoritedAtMillis = addedAt, type = type))
    }

    // The shelf is saved after either branch, so a removal persists as well as an addition; the
    // tracked label comes from wasFavorite, which was recorded before the list changed.
    store.saveShelf(bookshelf)
    analytics.trackUserClick(
        TriggerPoint.NOVEL_FAVORITE,
        BehaviorModule.BOOKSHELF,
        if (wasFavorite) "取消收藏" else "收藏",
        summary.title
    )
}

fun getEpisodeList(
    bookshelfStore: BookshelfStore,
    preferences: LaunchPreferences
): List<Episode> {
    // Returns the two-argument loadEpisodes result for this store and preferences; it is a
    // different call from the source-url loadEpisodes that playBookFromSource uses.
    return loadEpisodes(bookshelfStore, preferences)
}
