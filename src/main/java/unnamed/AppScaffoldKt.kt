/*
 * Drives an audiobook and reading app from one hoisted route state: the first AppScaffoldContent
 * picks the screen for the current PageState and layers floating players and dialogs over it, and
 * the second draws the bottom bar with the mini player and the tab row. All state is passed in as
 * MutableState or SnapshotStateList, so these functions own none of it and only read and write
 * what the caller keeps. Playback goes through loadAndPlay or playExternalEpisode. Each one bumps
 * a request counter, stops and clears the current track, and launches a coroutine that drops its
 * result if a newer request has started since. Listening progress is written as copies into the
 * recent and shelf lists and then saved through BookshelfStore. Episodes are matched against saved
 * progress by id, page URL hash, page URL or title.
 */
package unnamed

import com.priratra.chengziqipao.utils.UserBehaviorTracker.TriggerPoint
import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorTargetType
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorType
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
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
import com.priratra.chengziqipao.InterstitialAdManager
import com.priratra.chengziqipao.ResolvedMedia
import com.priratra.chengziqipao.WelfareGateConfig
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


/**
 * Tells whether an episode is the one recorded as last played in the summary. The checks run from
 * strongest to weakest and the first match wins: a positive id equal to lastEpisodeId, then the
 * hash of the page URL against the same field, then the saved page URL, then an exact title match.
 * A null episode is never the last one.
 */
fun isLastEpisode(summary: BookSummary, episode: Episode?): Boolean {
    if (episode == null) {
        return false
    }
    val lastEpisodeId = summary.lastEpisodeId
    if (lastEpisodeId != null) {
        // The positive-id guard keeps an episode with id 0 from matching a summary whose
        // lastEpisodeId is also 0. A positive id that differs does not end the check; the URL and
        // title rules below still get their turn.
        if (episode.id > 0 && episode.id == lastEpisodeId) {
            return true
        }
        // Episodes without a positive id are stored by the hash of their page URL
        val sourcePageUrl = episode.sourcePageUrl
        if (sourcePageUrl != null && !sourcePageUrl.isBlank() && sourcePageUrl.hashCode() == lastEpisodeId) {
            return true
        }
    }
    // This URL check runs even when lastEpisodeId is null or did not match. A blank saved URL is
    // skipped, so two episodes that both lack a URL cannot match on it.
    val lastEpisodeSourcePageUrl = summary.lastEpisodeSourcePageUrl
    if (lastEpisodeSourcePageUrl != null && !lastEpisodeSourcePageUrl.isBlank()) {
        if (lastEpisodeSourcePageUrl == episode.sourcePageUrl) {
            return true
        }
    }
    val lastEpisodeTitle = summary.lastEpisodeTitle
    // Title match is exact: "Chapter 1" does not match "Chapter 10". A blank saved title never
    // matches.
    return lastEpisodeTitle != null &&
        !lastEpisodeTitle.isBlank() &&
        episode.title == lastEpisodeTitle
}

/**
 * Handles the mini player's play button. If a track is already loaded it toggles pause and resume.
 * Otherwise it starts the selected episode of the current book, either directly or through the
 * unlock flow. With no current book it does nothing.
 */
fun handlePlayAction(
    audioPlayer: AudioPlayer,
    audioState: MutableState<Boolean>,
    pauseState: MutableState<Boolean>,
    summaryState: MutableState<BookSummary?>,
    episodeListState: MutableState<List<Episode>>,
    selectedEpisode: MutableState<Episode?>,
    pendingBook: MutableState<BookSummary?>,
    pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>,
    pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>,
    chatRepository: CoroutineScope,
    routeState: MutableState<PageState>,
    requestGeneration: MutableState<Int>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    bookshelfList: SnapshotStateList<BookSummary>,
    playbackSpeed: MutableState<Float>,
    pendingEpisode: MutableState<Episode?>,
    pendingRead: MutableState<Boolean>,
    adManager: AdManager,
    audioApi: AudioApi
) {
    // audioState marks a loaded track. When pauseState is true the player is paused, and
    // pauseState is then flipped. The flag is flipped only after the player call, so it always
    // describes the state the call just produced.
    if (audioState.value) {
        if (pauseState.value) {
            audioPlayer.pause()
        } else {
            audioPlayer.resume()
        }
        pauseState.value = !pauseState.value
    } else {
        val summary = summaryState.value
        if (summary != null) {
            // Linear search for the selected episode's position using isSameEpisode. For example,
            // in [A, B, C] with B selected the loop leaves i = 1. When nothing matches the
            // iterator runs out and i becomes -1.
            var i = 0
            val iterator = episodeListState.value.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    i = -1
                    break
                }
                if (isSameEpisode(iterator.next(), selectedEpisode.value)) {
                    break
                }
                i++
            }
            // A selected episode that is not in the list gives -1, which becomes 0 here, so
            // playback starts from the first entry rather than failing.
            val startIndex = i.coerceAtLeast(0)
            // An unlocked episode plays from its list position; a locked one goes through the
            // play-confirm dialog, which also receives the AdManager and AudioApi.
            if (isEpisodeUnlocked(summary, selectedEpisode.value)) {
                playFromList(
                    pendingBook, pendingDetail, pendingDetailIndex, pendingChapters, pendingIndex, pendingPlayMode,
                    playConfirm, audioPlayer, chatRepository, routeState, requestGeneration, summaryState,
                    selectedEpisode, episodeListState, pauseState, audioState, playbackError, recentBooks,
                    bookshelfStore, bookshelfList, playbackSpeed, summary, episodeListState.value, startIndex,
                    false, false
                )
            } else {
                unlockAndPlay(
                    pendingBook, pendingEpisode, pendingChapters, pendingIndex, pendingRead, playConfirm,
                    adManager, routeState, audioPlayer, chatRepository, requestGeneration, summaryState,
                    selectedEpisode, episodeListState, pauseState, audioState, playbackError, recentBooks,
                    bookshelfStore, bookshelfList, audioApi, playbackSpeed, summary, selectedEpisode.value,
                    false, false
                )
            }
        }
    }
    return
}

/**
 * Books are the same when their ids match. Titles and other fields are ignored.
 */
fun sameBook(summary: BookSummary, other: BookSummary): Boolean {
    return other.id == summary.id
}

fun setStateInt(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Finds a stored copy of the book that has resumable progress for this episode. Candidates are
 * checked in order: the summary itself, then the entry with the same id in the first list, then
 * the one in the second list. listOfNotNull drops entries that are missing. Example: the summary
 * has no progress and the first list's copy has position 0, but the second list's copy has 12000
 * ms for the same episode, so the second list's copy is returned.
 */
fun findResumableBook(
    bookshelfList: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?
): BookSummary? {
    val candidates = listOfNotNull(
        summary,
        bookshelfList.firstOrNull { current -> current.id == summary.id },
        recentBooks.firstOrNull { current -> current.id == summary.id }
    )
    for (candidate in candidates) {
        if (!isLastEpisode(candidate, episode)) {
            continue
        }
        // A null position counts as 0 and so is not resumable. A candidate whose last episode
        // matches but whose position is zero is passed over for the next one.
        if ((candidate.lastPlaybackPositionMs ?: 0L) > 0L) {
            return candidate
        }
    }
    return null
}

fun resetState(state: MutableState<FlashPackConfig>, flashPackConfig: FlashPackConfig) {
    state.value = flashPackConfig
    return
}


/**
 * Delegates to openSummary, which stores the summary in the state.
 */
fun onSummaryUpdate(state: MutableState<BookSummary?>, summary: BookSummary) {
    openSummary(state, summary)
    return
}

/**
 * Builds the key used for lastEpisodeId: the episode's own id when positive, otherwise the hash of
 * its page URL. It returns null for a null episode, or for one with no positive id and no URL.
 * Unlike isLastEpisode, a blank URL is not rejected here and yields its hash. isLastEpisode
 * compares with the same scheme.
 */
fun episodeKey(episode: Episode?): Int? {
    if (episode == null) {
        return null
    }
    val id: Int
    if (episode.id > 0) {
        id = episode.id
    } else {
        // Fall back to the page URL's hash when the episode has no positive id
        val sourcePageUrl = episode.sourcePageUrl ?: return null
        id = sourcePageUrl.hashCode()
    }
    return id
}

/**
 * Applies a bottom-tab choice. The menu always closes. Every tab except ChuanShu switches at once
 * and forces the route back to Main. ChuanShu switches only when unlockedState is true; otherwise
 * the unlock dialog opens and both the tab and the route stay as they were.
 */
fun onTypeSelected(
    menuExpanded: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    selectedKind: MutableState<IconKind>,
    routeState: MutableState<PageState>,
    kind: IconKind
) {
    menuExpanded.value = false
    if (kind != IconKind.ChuanShu || unlockedState.value) {
        selectedKind.value = kind
        routeState.value = PageState.Main.INSTANCE
    } else {
        unlockDialogState.value = true
    }
    return
}

/**
 * Rebuilds the Detail route from the book it already holds, passing false as the second argument.
 */
fun toSummaryState(route: PageState, routeState: MutableState<PageState>) {
    // Throws ClassCastException unless the route is PageState.Detail.
    val summary = (route as PageState.Detail).book
    val id = summary.id
    val type = summary.type
    // A blank type becomes null, so "" and " " are treated the same as a missing type.
    val bookType = if (type == null || type.isBlank()) null else type
    routeState.value = PageState.Detail(id, false, bookType, summary)
    return
}

fun readFloat(floatState: MutableState<Float>): Float {
    return floatState.value
}

/**
 * Returns the first non-null last-episode title, looking at the summary, then the same-id entry in
 * the first list, then the one in the second list. A blank title is returned as it is, not
 * skipped.
 */
fun findLastEpisodeTitle(
    bookshelfList: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary
): String? {
    val string = summary.lastEpisodeTitle
    if (string != null) {
        return string
    }
    val shelfTitle = bookshelfList.firstOrNull { current -> current.id == summary.id }?.lastEpisodeTitle
    if (shelfTitle != null) {
        return shelfTitle
    }
    return recentBooks.firstOrNull { current -> current.id == summary.id }?.lastEpisodeTitle
}



/**
 * Forwards a favorite toggle to toggleFavorite2 with the same arguments.
 */
fun onToggleFavorite(
    bookshelfList: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    callback: UserBehaviorTracker,
    book: BookSummary
) {
    toggleFavorite2(bookshelfList, bookshelfStore, callback, book)
    return
}

/**
 * Integer division by 650 after clamping negatives to 0. For example, 1300 gives 2, 649 gives 0
 * and -5 gives 0.
 */
fun estimatePages(length: Int): Int {
    return (length.coerceAtLeast(0) / 650).coerceAtLeast(0)
}

// Content of the app scaffold: draws the current route, then the floating players and dialogs on top.
@Composable
fun AppScaffoldContent(
    routeState: MutableState<PageState>,
    tabState: MutableState<IconKind>,
    items: List<IconKind>,
    welfareConfig: WelfareGateConfig,
    analyticsTracker: UserBehaviorTracker,
    adManager: AdManager,
    audioApi: AudioApi,
    audioPlayer: AudioPlayer,
    chatRepository: CoroutineScope,
    bookshelfStore: BookshelfStore,
    favoriteBooks: SnapshotStateList<BookSummary>,
    bookshelfBooks: SnapshotStateList<BookSummary>,
    appLaunchPreferences: LaunchPreferences,
    welfareReturnTab: IconKind,
    gateTriggerState: MutableState<Int>,
    preAdState: MutableState<AdInfo>,
    pendingBookState: MutableState<BookSummary?>,
    pendingEpisodeState: MutableState<Episode?>,
    pendingChaptersState: MutableState<List<Episode>>,
    pendingIndexState: MutableState<Int>,
    pendingActionState: MutableState<Boolean>,
    playConfirmState: MutableState<Boolean>,
    pendingSourceState: MutableState<Int>,
    nowPlayingBookState: MutableState<BookSummary?>,
    nowPlayingEpisodeState: MutableState<Episode?>,
    nowPlayingChaptersState: MutableState<List<Episode>>,
    isPlayingState: MutableState<Boolean>,
    playbackMetaState: MutableState<Boolean>,
    playbackLabelState: MutableState<String?>,
    playbackSpeedState: MutableState<Float>,
    bookstorePlayerState: MutableState<Boolean>,
    bookshelfToggleState: MutableState<Boolean>,
    previousRouteState: MutableState<PageState>,
    pendingDetailState: MutableState<List<Episode>>,
    pendingDetailIndexState: MutableState<Int>,
    pendingPlayModeState: MutableState<Boolean>,
    playQuota: Int,
    adCooldownState: MutableState<Int>,
    adRewardState: MutableState<Int>,
    chuanShuAdDialogState: MutableState<Boolean>,
    returnRouteState: MutableState<PageState>,
    pendingEpisodeIdState: MutableState<Boolean>,
    bookDialogState: MutableState<BookSummary?>,
    playbackPositionState: MutableState<Long>,
    readerAdDialogState: MutableState<Boolean>,
    chuanShuUpdateDialogState: MutableState<Boolean>,
    chuanShuUpdateState: MutableState<Boolean>,
    innerPadding: PaddingValues,
): Unit {
    // Full-screen routes skip the scaffold padding.
    Box(modifier = Modifier.fillMaxSize().background(Color.White).then(if (getPlayState(routeState) == PageState.PreAd.INSTANCE || getPlayState(routeState) == PageState.Welfare.INSTANCE || getPlayState(routeState) is PageState.Reader || getPlayState(routeState) is PageState.WelfareReaderScreen || getPlayState(routeState) == PageState.Main.INSTANCE && getSelectedChapter(tabState) == IconKind.ChuanShu) Modifier else Modifier.padding(innerPadding)), contentAlignment = Alignment.TopStart) {
        // These effects only exist while the route is Main. Leaving Main removes them from
        // composition, so coming back launches welfareDelayCoroutine and the gate load again rather than
        // keeping the first run.
        if (getPlayState(routeState) == PageState.Main.INSTANCE) {
            // Keyed on Unit, so it runs once each time the Main branch enters composition and is
            // cancelled when the route leaves Main.
            LaunchedEffect(Unit) {
                welfareDelayCoroutine(items, tabState, routeState)
            }
            // This reruns whenever the welfare URLs change or the gate trigger value changes.
            // openMainTab is handed gateTriggerState, which lets returning from the welfare route
            // request a fresh gate load.
            LaunchedEffect(welfareConfig.urls, readGateTrigger(gateTriggerState)) {
                openFirstUrlCoroutine(welfareConfig)
            }
        }
        // Keyed on both route and tab. Any change cancels the running navigateCoroutine and starts
        // a new one with the new values.
        LaunchedEffect(getPlayState(routeState), getSelectedChapter(tabState)) {
            navigateCoroutine(routeState, tabState)
        }
        // Separate effect with the same keys, so page-view tracking restarts on every route or tab
        // change, independent of the navigation effect above.
        LaunchedEffect(getPlayState(routeState), getSelectedChapter(tabState)) {
            trackPageViewCoroutine(analyticsTracker, routeState, tabState)
        }
        // Exactly one branch draws the page for the current route. The overlays after this when
        // block are drawn on top of whichever page it picked.
        when (val screen = getPlayState(routeState)) {
            PageState.PreAd.INSTANCE -> {
                // Loads the pre-ad state once per visit to this route. PreAdScreen reads
                // preAdState, so it recomposes when the load writes to it.
                LaunchedEffect(Unit) {
                    loadPreAd(preAdState)
                }
                // The finish callback goes to finishPreAd, which returns to Main and then asks for
                // the exit interstitial.
                PreAdScreen(readPreAdState(preAdState), adManager, { finishPreAd(routeState) })
                // While this branch is composed the route is always PreAd, so this key never
                // changes. The preload runs once per visit to the ad screen, alongside adPollCoroutine.
                LaunchedEffect(getPlayState(routeState)) {
                    AdInitLambda(audioApi, routeState, adManager)()
                }
            }
            PageState.Main.INSTANCE -> {
                when (getSelectedChapter(tabState)) {
                    IconKind.Bookstore -> {
                        // Tapping a book opens its Detail route, a category opens CategoryList,
                        // and the play callback starts a bookstore book with the full set of
                        // pending and now-playing state. The visibility callback shows the
                        // floating player drawn further below for this tab.
                        BookstoreScreen(
                            audioApi,
                            { book -> openDetail(routeState, book) },
                            { first, second -> openBookstoreCategory(routeState, first, second) },
                            { book ->
                                playBookstoreBook(pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book)
                            },
                            { setVisible(bookstorePlayerState, true) },
                            analyticsTracker,
                            { setPlayState(routeState, PageState.Search.INSTANCE) },
                        )
                    }
                    IconKind.Bookshelf -> {
                        // The item callback hands every playback and pending state to
                        // openBookshelfItem, because opening a shelf item may resume playback or
                        // raise the unlock dialog. The two remove callbacks edit the favorites
                        // list and the other list through the store.
                        showBookshelf(
                            favoriteBooks,
                            bookshelfBooks,
                            { book ->
                                openBookshelfItem(bookshelfToggleState, appLaunchPreferences, previousRouteState, routeState, chatRepository, bookshelfBooks, favoriteBooks, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfStore, playbackSpeedState, audioApi, pendingEpisodeState, pendingActionState, adManager, playQuota, book)
                            },
                            { book -> removeBook(favoriteBooks, bookshelfStore, book) },
                            { book -> removeRecentBook(bookshelfBooks, bookshelfStore, book) },
                            { flag -> setVisible(bookshelfToggleState, flag) },
                            { navigateHome(routeState) },
                            analyticsTracker,
                        )
                    }
                    IconKind.Welfare -> {
                        // The Welfare tab draws nothing under Main. This effect moves the route
                        // straight to Welfare, and MomentScreen is drawn there instead.
                        LaunchedEffect(Unit) {
                            enterWelfare(routeState)
                        }
                    }
                    IconKind.ChuanShu -> {
                        // While the cooldown is above zero the label shows the remaining seconds
                        // and the button is disabled. For example, a cooldown of 5 shows the
                        // seconds-left text with 5 in it and disables the button, and a cooldown
                        // of 0 shows the plain action label and enables it.
                        ChuanShuScreen(
                            if (readIntState(adCooldownState) > 0) "冷却中...（" + readIntState(adCooldownState) + "秒）" else "看广告加速",
                            readIntState(adCooldownState) == 0,
                            { watchChuanShuAd(adManager, adCooldownState, adRewardState, chuanShuAdDialogState) },
                        )
                    }
                    IconKind.Settings -> {
                        // Each settings entry opens a TextDetail page with that entry's title and
                        // content.
                        settingsScreen({ first, second -> handleSettingsAction(routeState, first, second) })
                    }
                }
            }
            // openMainTab gets the tab to return to and the gate trigger, so the Main route can
            // restore that tab and reload the gate.
            PageState.Welfare.INSTANCE -> MomentScreen(adManager, { openMainTab(welfareReturnTab, routeState, tabState, gateTriggerState) })
            is PageState.CategoryList -> {
                // Shows the books for the category's title and slug. Back goes to Main, not to the
                // previous route.
                CategoryListScreen(
                    audioApi,
                    screen.title,
                    screen.slug,
                    { navigateHome(routeState) },
                    { book -> openDetail(routeState, book) },
                )
            }
            is PageState.WelfareDetail -> {
                // The route's book is captured once, so the play and read callbacks below both act
                // on the book this route was opened with.
                val welfareBook = screen.book
                CrawlerAudioBookDetail(
                    welfareBook,
                    { navigateHome(routeState) },
                    { book, chapters, index, label ->
                        playWelfareChapter(chatRepository, welfareBook, audioPlayer, returnRouteState, routeState, nowPlayingBookState, isPlayingState, playbackMetaState, book, chapters, index, label)
                    },
                    { openWelfareReader(welfareBook, appLaunchPreferences, previousRouteState, routeState) },
                )
            }
            is PageState.Detail -> {
                // Chooses one of three detail screens. An audio book with a non-blank sourceUrl
                // uses the crawler detail. Any other audio book uses AudioBookDetail. Every other
                // type uses BookDetailScreen. Example: type "audio" with sourceUrl "" goes to
                // AudioBookDetail.
                val isAudio = screen.type == "audio"
                val detailBook = screen.book
                if (isAudio && detailBook != null && !detailBook.sourceUrl.isNullOrBlank()) {
                    CrawlerAudioBookDetail(
                        detailBook,
                        { navigateHome(routeState) },
                        onChapterClick = { book, chapters, index ->
                            playCrawlerChapter(screen, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, chatRepository, routeState, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, playbackSpeedState, book, chapters, index)
                        },
                    )
                } else if (isAudio) {
                    AudioBookDetail(
                        audioApi,
                        screen.id,
                        favoriteBooks.any { item -> item.id == screen.id },
                        { navigateHome(routeState) },
                        { book -> toggleFavorite(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                        { book, episode ->
                            loadAudioEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingEpisodeIdState, pendingActionState, playConfirmState, playQuota, chatRepository, audioPlayer, audioApi, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, routeState, adManager, book, episode)
                        },
                        { book, episode ->
                            playAudioEpisode(screen, pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book, episode)
                        },
                    )
                } else {
                    // The non-audio detail gets four action callbacks: open an episode for
                    // reading, play it as audio, load its audio, and open the chat dialog through
                    // bookDialogState.
                    BookDetailScreen(
                        audioApi,
                        screen.id,
                        screen.book,
                        favoriteBooks.any { item -> item.id == screen.id },
                        { navigateHome(routeState) },
                        { book -> toggleFavorite2(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                        { book, episode ->
                            openBookEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingActionState, playConfirmState, playQuota, bookshelfBooks, bookshelfStore, favoriteBooks, previousRouteState, routeState, adManager, chatRepository, book, episode)
                        },
                        { book, episode ->
                            playAudioEpisode(screen, pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book, episode)
                        },
                        { book, episode ->
                            loadBookEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingEpisodeIdState, pendingActionState, playConfirmState, playQuota, chatRepository, audioPlayer, audioApi, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, routeState, adManager, book, episode)
                        },
                        { book -> openSummary(bookDialogState, book) },
                    )
                }
            }
            PageState.Search.INSTANCE -> {
                searchScreen(
                    audioApi,
                    { navigateHome(routeState) },
                    { book -> openDetail(routeState, book) },
                )
            }
            PageState.Playback.INSTANCE -> {
                // The Playback route shows an empty-state message when nothing is loaded, instead
                // of a player with no book.
                val currentBook = readSummary(nowPlayingBookState)
                if (currentBook == null) {
                    EmptyState("还没有正在播放的内容")
                } else {
                    PlaybackScreen(
                        currentBook,
                        readEpisode(nowPlayingEpisodeState),
                        readNowPlayingChapters(nowPlayingChaptersState),
                        getBooleanValue(isPlayingState),
                        playbackLabelState.value,
                        favoriteBooks.any { item -> item.id == currentBook.id },
                        readFloat(playbackSpeedState),
                        audioPlayer,
                        { closePlayback(audioPlayer, bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, routeState) },
                        { openPlaybackChat(currentBook, routeState) },
                        {
                            // Play/pause on the full player gets the same pending and unlock state
                            // as the list actions, so it can start a new episode when nothing is
                            // loaded.
                            togglePlayback(audioPlayer, currentBook, playbackMetaState, isPlayingState, bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, nowPlayingChaptersState, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, chatRepository, routeState, pendingSourceState, playbackLabelState, playbackSpeedState, pendingEpisodeState, pendingActionState, adManager, audioApi)
                        },
                        { speed -> changePlaybackSpeed(audioPlayer, playbackSpeedState, speed) },
                        { episode ->
                            playPlaybackEpisode(currentBook, nowPlayingChaptersState, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, chatRepository, routeState, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, playbackSpeedState, pendingEpisodeState, pendingActionState, adManager, audioApi, episode)
                        },
                        { togglePlaybackFavorite(favoriteBooks, currentBook, audioPlayer, bookshelfStore, analyticsTracker, nowPlayingEpisodeState) },
                        { position, duration -> updateProgress(bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, position, duration) },
                    )
                }
            }
            is PageState.WelfareReaderScreen -> {
                val book = screen.book
                // A missing source URL or cover URL is passed on as an empty string.
                renderBookstoreWelfareReader(
                    book.sourceUrl ?: "",
                    book.title,
                    book.coverUrl ?: "",
                    { closeToReturnRoute(previousRouteState, routeState) },
                )
            }
            PageState.Listen.INSTANCE -> {
                // Back returns to the route saved in returnRouteState. Picking an item opens the
                // reader and records the routes to come back to.
                ListenScreen(
                    { backToReturnRoute(returnRouteState, routeState) },
                    { book, episode, index -> openReader(bookshelfBooks, bookshelfStore, favoriteBooks, returnRouteState, previousRouteState, routeState, book, episode, index) },
                )
            }
            is PageState.Reader -> {
                // Keyed on the book id, so reader history is recorded once per book opened. Moving
                // to another episode of the same book does not run it again.
                LaunchedEffect(screen.book.id) {
                    recordReaderHistory(bookshelfBooks, favoriteBooks, bookshelfStore, screen)
                }
                ReaderScreen(
                    audioApi,
                    screen.book,
                    screen.episodeId,
                    { closeToReturnRoute(previousRouteState, routeState) },
                    { item -> playReaderAudio(audioPlayer, nowPlayingBookState, isPlayingState, playbackMetaState, item) },
                    favoriteBooks.any { item -> item.id == screen.book.id },
                    { book -> toggleFavoriteAction(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                )
            }
            is PageState.CharacterChat -> {
                // Leaving the chat goes to the Detail route of the chat's book.
                renderCharacterChatScreen(
                    screen.book,
                    { backFromCharacterChat(screen, routeState) },
                )
            }
            PageState.Settings2.INSTANCE -> {
                settingsScreen({ first, second -> handleSettingsAction(routeState, first, second) })
            }
            is PageState.TextDetail -> {
                // Back from a text page goes to Main.
                showTextDetail(
                    screen.title,
                    screen.content,
                    { navigateHome(routeState) },
                )
            }
        }
        // The draggable listen player floats only over the two reader routes. Its tap opens the
        // Listen route and keeps the reader as the place to return to.
        if (getPlayState(routeState) is PageState.Reader || getPlayState(routeState) is PageState.WelfareReaderScreen) {
            DraggableFloatingListenPlayer({ openListenKeepingRoute(routeState, returnRouteState) })
        }
        if (getPlayState(routeState) == PageState.Main.INSTANCE && getSelectedChapter(tabState) == IconKind.Bookstore) {
            // The bookstore's floating player follows bookstorePlayerState. Closing it clears the
            // flag, and the bookstore's own callback sets it again.
            BookstoreFloatingListenPlayer(
                getBooleanValue(bookstorePlayerState),
                { setVisible(bookstorePlayerState, false) },
                { openListenFromMain(returnRouteState, routeState) },
            )
        }
        // 阅读页广告解锁：弹窗打开时显示弹窗，否则显示入口按钮
        if (getBooleanValue(readerAdDialogState)) {
            // Both the close callback and the done callback only hide the dialog. The ad handling
            // itself stays inside the dialog.
            ReaderAdUnlockDialog(
                adManager,
                { setVisible(readerAdDialogState, false) },
                { setVisible(readerAdDialogState, false) },
            )
        }
        // The unlock dialog and its entry button are mutually exclusive. The entry button is drawn
        // only over the two reader routes.
        if (!getBooleanValue(readerAdDialogState) && (getPlayState(routeState) is PageState.Reader || getPlayState(routeState) is PageState.WelfareReaderScreen)) {
            ReaderAdUnlockFab({ setVisible(readerAdDialogState, true) })
        }
        // Back press is ignored here and the dialog spans the full width. Its content gets the tab
        // and route state, so finishing it can move to another page.
        if (getBooleanValue(chuanShuUpdateDialogState)) {
            Dialog(onDismissRequest = { setVisible(chuanShuUpdateDialogState, false) }, properties = DialogProperties(dismissOnBackPress = false, usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
                chuanShuDialogContent(adManager, chuanShuUpdateDialogState, adCooldownState, adRewardState, chuanShuUpdateState, tabState, routeState)
            }
        }
        if (getBooleanValue(chuanShuAdDialogState)) {
            Dialog(onDismissRequest = { setVisible(chuanShuAdDialogState, false) }) {
                // The card's button clears chuanShuAdDialogState, which removes this Dialog on the
                // next composition.
                PurchaseSuccessCard(chuanShuAdDialogState)
            }
        }
        val dialogBook = readSummary(bookDialogState)
        // A non-null bookDialogState is what opens the role-chat ad dialog. Setting it to null is
        // the only way it closes.
        if (dialogBook != null) {
            // Back press is ignored, while an outside tap still clears the dialog book.
            Dialog(onDismissRequest = { bookDialogState.value = null }, properties = DialogProperties(dismissOnBackPress = false)) {
                RoleChatAdDialog(dialogBook, adManager, bookDialogState, adCooldownState, adRewardState, routeState)
            }
        }
        if (getBooleanValue(playConfirmState)) {
            // The unlock dialog is raised by playConfirmState and receives every pending value.
            // The pending action is stored before this flag is set, so the dialog reads it when it
            // is shown.
            Dialog(onDismissRequest = { setVisible(playConfirmState, false) }, properties = DialogProperties(dismissOnBackPress = false)) {
                unlockPanel(pendingActionState, bookshelfStore, adManager, chatRepository, audioApi, audioPlayer, adCooldownState, pendingPlayModeState, playConfirmState, adRewardState, playQuota, pendingBookState, pendingEpisodeState, pendingIndexState, bookshelfBooks, favoriteBooks, previousRouteState, routeState, pendingEpisodeIdState, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingSourceState, nowPlayingEpisodeState, nowPlayingChaptersState, playbackLabelState, playbackSpeedState)
            }
        }
    }
    return Unit
}

/**
 * Starts playback of the book and episode held in state. It returns at once when no book is set.
 * The switch to the Playback route happens before any ad, so the player page is already showing
 * behind it. When needsRewardAd is set, playback starts from the rewarded ad's callback through
 * startAudioPlayback; otherwise loadAndPlay runs directly.
 */
fun startPlaybackWithAd(
    adManager: AdManager,
    summary: MutableState<BookSummary?>,
    selectedEpisode: MutableState<Episode?>,
    audio: MutableState<Boolean>,
    needsRewardAd: MutableState<Boolean>,
    route: MutableState<PageState>,
    player: AudioPlayer,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>,
    playerVisible: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    state: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    playbackSpeed: MutableState<Float>
) {
    val book = readSummary(summary) ?: return
    val episode = readEpisode(selectedEpisode)
    val openPlayer = getBooleanValue(audio)
    val needsAd = getBooleanValue(needsRewardAd)
    if (openPlayer) {
        setPlayState(route, PageState.Playback.INSTANCE)
    }
    if (needsAd) {
        adManager.showRewardedAd("REWARDED_LISTEN") {
            startAudioPlayback(
                needsRewardAd, player, book, episode, scope, requestGeneration, currentBook, currentEpisode,
                episodes, playerVisible, playerReady, state, recentBooks, store, bookshelf, audioApi, playbackSpeed
            )
        }
    } else {
        loadAndPlay(
            player, book, episode, scope, requestGeneration, currentBook, currentEpisode, episodes,
            playerVisible, playerReady, state, recentBooks, store, bookshelf, audioApi, playbackSpeed
        )
    }
}

/**
 * Same id, same book.
 */
fun isSameBook2(first: BookSummary, second: BookSummary): Boolean = (second.id == first.id)

fun hideOverlay(overlay: MutableState<Boolean>) {
    setVisible(overlay, false)
}

fun setPlayState(state: MutableState<PageState>, route: PageState) {
    state.value = route
}

/**
 * Builds a cover key from the URL's hash. Equal URLs always give equal keys.
 */
fun welfareCoverKey(coverUrl: String) = "welfare_cover_${coverUrl.hashCode()}"

/**
 * Passes its arguments to stopAdLoop, with the placement string in the last position.
 */
fun bindWelfareCover(flag: BooleanHolder, progress: IntHolder, onFinished: () -> Unit, placement: String) {
    stopAdLoop(flag, progress, onFinished, placement)
}

/**
 * Loads book detail and plays an episode. The requestGeneration counter guards this: every call
 * increments it and keeps the new value, and the coroutine checks that value after each network
 * step. A call made while an older one is still fetching therefore turns the older one's results
 * into no-ops instead of letting them overwrite the newer track.
 */
fun loadAndPlay(
    player: AudioPlayer,
    book: BookSummary,
    episode: Episode?,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>>,
    playerVisible: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    playbackSpeed: MutableState<Float>
) {
    // The increment must come before the launch. Otherwise a still-running older request could see
    // an unchanged generation and apply its result.
    setStateInt(requestGeneration, readIntState(requestGeneration) + 1)
    val generation = readIntState(requestGeneration)
    // Everything is stopped and cleared before the fetch, so the UI at once shows the new book
    // with no episode list, no player and no old error.
    ReaderSettings.stop(endSession = true)
    player.stop()
    setSummary(currentBook, book)
    setEpisode(currentEpisode, episode)
    setEpisodeList(episodes, emptyList())
    setVisible(playerVisible, false)
    setVisible(playerReady, false)
    setMessage(playbackError, null)
    scope.launch {
        var bookDetail: BookDetail? = null
        var resolvedMedia: ResolvedMedia? = null
        var throwable: Throwable? = null
        try {
            // Audio books are fetched by id and other books by their summary. A failed fetch
            // leaves bookDetail null and playback goes on with the episode passed in.
            bookDetail = if (book.type == "audio") audioApi.fetchBookDetail(book.id) else audioApi.fetchBookDetail(book)
        } catch (e: Throwable) {
            // 详情加载失败时按无详情继续，错误不记录
        }
        // 只处理最新一次请求的结果
        if (generation != readIntState(requestGeneration)) return@launch
        // The episode list is only replaced when detail arrived. On failure it stays empty from
        // the reset above.
        if (bookDetail != null) {
            setEpisodeList(episodes, bookDetail?.episodes)
        }
        // With no episode given, the first episode of the fetched detail is used. If there is
        // neither, playEpisode is null and the error branch below runs.
        val playEpisode = episode ?: bookDetail?.episodes?.firstOrNull()
        setEpisode(currentEpisode, playEpisode)

        playEpisode?.let { target ->
            if (target.id > 0) {
                try {
                    resolvedMedia = audioApi.resolveEpisode(target.id, true)
                } catch (e: Throwable) {
                    throwable = e
                }
            }
        }
        // Checked again because resolveEpisode suspends, and a newer request may have started
        // while it ran.
        if (generation != readIntState(requestGeneration)) return@launch
        if (resolvedMedia != null) {
            player.updateMetadata(book.title, playEpisode?.title.orEmpty(), book.coverUrl)
            resolvedMedia?.let { media -> player.play(media.mediaUrl, media.headers) }
            // Speed is applied after play so that the newly started media gets the stored rate.
            player.setPlaybackSpeed(readFloat(playbackSpeed))
            setVisibleFlag(playerReady, true)
            setVisible(playerVisible, true)
            // The resume position comes from stored progress for this episode. Seeking happens
            // only for a positive value, so a fresh episode starts at 0.
            val positionMs = getPlaybackPosition(recentBooks, bookshelf, book, playEpisode)
            if (positionMs > 0) player.seekTo(positionMs)
            val updated = withListeningProgress(bookshelf, book, playEpisode, positionMs, player.duration)
            moveToFront(recentBooks, updated)
            store.saveRecentBooks(recentBooks)
            // Only the progress fields of the shelf entry are replaced. Its other fields, such as
            // favoritedAtMillis, are kept. A book that is not on the shelf is only written to the
            // recent list.
            val index = bookshelf.indexOfFirst { it.id == book.id }.takeIf { it >= 0 }
            if (index != null) {
                bookshelf[index] = bookshelf[index].copy(
                    lastEpisodeTitle = updated.lastEpisodeTitle,
                    lastListenedAtMillis = updated.lastListenedAtMillis,
                    lastEpisodeId = updated.lastEpisodeId,
                    lastEpisodeSourcePageUrl = updated.lastEpisodeSourcePageUrl,
                    lastPlaybackPositionMs = updated.lastPlaybackPositionMs,
                    lastPlaybackDurationMs = updated.lastPlaybackDurationMs
                )
                store.saveShelf(bookshelf)
            }
        } else {
            player.stop()
            setVisibleFlag(playerReady, false)
            setVisible(playerVisible, false)
            // Status code and diagnostic id are read only when the failure is a
            // PlaybackApiException. Other failures leave both null. The diagnostic id is cut to
            // its first 8 characters.
            val apiError = throwable as? PlaybackApiException
            val diagnosticId: String? = apiError?.diagnosticId?.let { str -> str.take(8) }
            val statusCode = (throwable as? PlaybackApiException)?.statusCode
            println(
                "[Playback] \u89e3\u6790\u5931\u8d25 bookId=${book.id} episodeId=${
                    playEpisode?.id
                } statusCode=$statusCode diagnosticId=$diagnosticId error=${throwable?.message}"
            )
            // Picks the user message in order: 404, then 403, then no diagnostic id, and otherwise
            // the generic text followed by a line break and the diagnostic id.
            setMessage(
                playbackError, when {
                    statusCode == 404 -> "\u8be5\u8282\u76ee\u6682\u65e0\u97f3\u9891\u8d44\u6e90"
                    statusCode == 403 -> "\u8be5\u8282\u76ee\u9700\u8981\u4f1a\u5458\u6743\u9650"
                    diagnosticId.isNullOrBlank() -> "\u8be5\u8282\u76ee\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u8282\u76ee"
                    else -> "\u8be5\u8282\u76ee\u6682\u65f6\u65e0\u6cd5\u64ad\u653e\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u8282\u76ee\n\u8bca\u65ad\u53f7\uff1a$diagnosticId"
                }
            )
        }
    }
}

fun setVisibleValue(state: MutableState<Boolean>, visible: Boolean) {
    setVisible(state, visible)
}

fun showOverlay(overlay: MutableState<Boolean>) {
    setVisible(overlay, true)
}

// 书籍封面：优先用真实封面，失败时显示封面感占位。
@Composable
fun BookCover(summary: BookSummary, modifier: Modifier = Modifier, circle: Boolean = false) {
    val shape = if (circle) CircleShape else RoundedCornerShape(8.dp)
    // 音频书和带 sourceId 的书使用音频基地址，其余使用默认基地址。
    val imageBase =
        if (summary.type == "audio" || !summary.sourceId.isNullOrBlank()) apiBase(summary) else getApiBase()
    // A blank cover URL counts as missing. Books with a positive id then fall back to the cover
    // endpoint: id 42 gives "$imageBase/api/books/42/cover". With neither, only the placeholder is
    // drawn.
    val coverUrl = summary.coverUrl?.takeIf { it.isNotBlank() }
        ?: if (summary.id > 0) "$imageBase/api/books/${summary.id}/cover" else null
    // The key joins id, source URL, cover URL and title. Changing any of them recreates
    // AsyncImage, so an image loaded for a previous book does not stay on screen.
    val coverFingerprint =
        listOf(summary.id.toString(), summary.sourceUrl.orEmpty(), coverUrl.orEmpty(), summary.title).joinToString("|")
    // 用 Coil 从网络加载封面，占位封面垫在下面，加载失败时可见。
    Box(
        modifier = modifier.clip(shape),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so that it sits under the image and stays visible until the image loads, or
        // if it fails.
        CoverBlock(summary.title, Modifier.fillMaxSize(), circle)

        if (coverUrl != null) {
            key(coverFingerprint) {
                AsyncImage(
                    model = coverUrl,
                    contentDescription = summary.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Forwards all arguments in the same order to continueRewardedAdLoop.
 */
fun startRewardedAdLoopRef(
    flag: BooleanHolder,
    progress: IntHolder,
    count: Int,
    adManager: AdManager,
    placement: String,
    scope: CoroutineScope,
    onFinished: () -> Unit,
    delayMs: Long,
    intervalMs: Long,
    timeoutMs: Long
) {
    continueRewardedAdLoop(flag, progress, count, adManager, placement, scope, onFinished, delayMs, intervalMs, timeoutMs)
}



fun navigateHome(state: MutableState<PageState>) {
    setPlayState(state, PageState.Main.INSTANCE)
}

// Ends the pre-ad page (external mode): the main page, then its interstitial (outAdsBack).
fun finishPreAd(state: MutableState<PageState>) {
    navigateHome(state)
    // The interstitial is only requested when an activity is available. The route change above
    // happens either way.
    getActivity()?.let { InterstitialAdManager.getInstance().showInterstitialOnOutAdsBack(it) }
}

fun clearOverlay(overlay: MutableState<Boolean>) {
    setVisible(overlay, false)
}

fun setPlayStateValue(state: MutableState<PageState>, route: PageState)  {
    state.value = route
}


fun isSameBookRef(first: BookSummary, second: BookSummary): Boolean {
    return isSameBook(first, second)
}

/**
 * Draws a tab icon on a 28dp canvas. The icon fills the middle half: iconSize is half the width
 * and padding is a quarter on each side. For a 56px canvas that gives iconSize 28 and padding 14,
 * so the icon spans 14 to 42. Some offsets, such as 2f, 5f and 8f, are fixed pixel amounts and do
 * not scale with the width.
 */
@Composable
fun drawBottomTabIcon(tab: IconKind, selected: Boolean) {
    val iconColor = if (selected) Color(0xFFFFB300) else Color(0xFF4A4A4A)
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
        val padding = (w - iconSize) / 2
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
                    lineTo(padding + iconSize * 0.65f, padding + iconSize * 0.65f)
                    // Close the shape
                    close()
                }
                drawPath(path, iconColor, style = Stroke(width = stroke, cap = StrokeCap.Square))
            }
            IconKind.Bookshelf -> {
                // Open book / bookshelf icon
                val bookW = iconSize * 0.35f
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
                    // Eight teeth at 45-degree steps, starting at 3 o'clock. With the canvas y
                    // axis pointing down, i = 2 gives an angle of pi/2 and a tooth pointing
                    // straight down.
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
                    // Three faint lines at 25%, 45% and 65% of the scroll's height from its top.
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
    // Tab order is fixed by the order of these checks, not by flag index. Flag 4 (ChuanShu) comes
    // before flags 2 and 3, so with all flags on the list is Bookstore, Bookshelf, ChuanShu,
    // Welfare, Settings. Tabs whose flag is off are left out.
    val tabs = mutableListOf<IconKind>()
    if (tabVisibility.isEnabledAt(0)) tabs.add(IconKind.Bookstore)
    if (tabVisibility.isEnabledAt(1)) tabs.add(IconKind.Bookshelf)
    if (tabVisibility.isEnabledAt(4)) tabs.add(IconKind.ChuanShu)
    if (tabVisibility.isEnabledAt(2)) tabs.add(IconKind.Welfare)
    if (tabVisibility.isEnabledAt(3)) tabs.add(IconKind.Settings)
    return tabs
}


// ── Bottom bar: player controls and tab navigation ──
@Composable
fun AppScaffoldContent(
    currentPage: MutableState<PageState>,
    currentTab: MutableState<IconKind>,
    showReadingSummary: MutableState<Boolean>,
    n1: AudioPlayer,
    f1: CoroutineScope,
    tw: BookshelfStore,
    api: AudioApi,
    adManager: AdManager,
    visibleTabs: List<IconKind>,
    pendingReadSummary: MutableState<PageState>,
    currentSummary: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    isPlaying: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    episodes: MutableState<List<Episode>>,
    pendingBook: MutableState<BookSummary?>,
    pendingDetail: MutableState<List<Episode>>,
    pendingDetailIndex: MutableState<Int>,
    pendingChapters: MutableState<List<Episode>>,
    pendingIndex: MutableState<Int>,
    pendingPlayMode: MutableState<Boolean>,
    playConfirm: MutableState<Boolean>,
    requestGeneration: MutableState<Int>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    bookshelf: SnapshotStateList<BookSummary>,
    playbackSpeed: MutableState<Float>,
    pendingEpisode: MutableState<Episode?>,
    pendingRead: MutableState<Boolean>,
    recommendLoadAttempted: MutableState<Boolean>,
    recommendLoadFailed: MutableState<Boolean>
) {
    // Routes that take the whole screen get no bottom bar at all: no header, no mini player and no
    // tabs.
    if (getPlayState(currentPage) == PageState.Playback.INSTANCE || getPlayState(currentPage) == PageState.Listen.INSTANCE ||
        getPlayState(currentPage) == PageState.PreAd.INSTANCE || getPlayState(currentPage) == PageState.Welfare.INSTANCE ||
        getPlayState(currentPage) is PageState.Reader || getPlayState(currentPage) is PageState.Detail ||
        getPlayState(currentPage) is PageState.WelfareDetail ||
        getPlayState(currentPage) is PageState.WelfareReaderScreen
    ) {
        // No bottom bar on full-screen pages
    } else if (getPlayState(currentPage) == PageState.Main.INSTANCE && getSelectedChapter(currentTab) == IconKind.Bookshelf && getBooleanValue(showReadingSummary)) {
        // No bottom bar over the bookshelf reading summary
    } else {
        // White column over the navigation bar inset holding the header, the mini player and the
        // tab row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .navigationBarsPadding()
        ) {
            if (getPlayState(currentPage) == PageState.Main.INSTANCE && getSelectedChapter(currentTab) == IconKind.Bookstore) {
                // The bookstore tab shows no header above the player controls
            } else {
                // The header's tap opens the Listen route and stores where to come back.
                BottomBarHeader({ toggleStatus(currentPage, pendingReadSummary) })
            }
            // FloatingPlayer draws nothing while currentSummary is null. Tapping its body opens
            // the Playback route.
            FloatingPlayer(
                currentSummary.value,
                readEpisode(currentEpisode),
                n1,
                getBooleanValue(isPlaying),
                { markPlaying(currentPage) },
                {
                    // playerReady is passed as the loaded-track flag and isPlaying as the pause
                    // flag. With a track loaded and isPlaying true, the player pauses and
                    // isPlaying flips to false.
                    handlePlayAction(
                        n1, playerReady, isPlaying, currentSummary, episodes,
                        currentEpisode, pendingBook, pendingDetail, pendingDetailIndex,
                        pendingChapters, pendingIndex, pendingPlayMode, playConfirm,
                        f1, currentPage, requestGeneration, playbackError, recentBooks, tw,
                        bookshelf, playbackSpeed, pendingEpisode, pendingRead,
                        adManager, api
                    )
                },
                {
                    // Close stops the audio and drops the mini player.
                    n1.stop()
                    // Clearing the summary is what hides the mini player, since FloatingPlayer
                    // returns early on null.
                    currentSummary.value = null
                    isPlaying.value = false
                }
            )
            // onTypeSelected sets its first argument to false, so picking any tab clears
            // showReadingSummary. ChuanShu is switched to only when recommendLoadAttempted is
            // true; otherwise recommendLoadFailed is set to true.
            bottomNavigationBar(getSelectedChapter(currentTab), visibleTabs) { tab ->
                onTypeSelected(showReadingSummary, recommendLoadAttempted, recommendLoadFailed, currentTab, currentPage, tab)
            }
        }
    }
}

fun isReadingSummary(summary: BookSummary): Boolean {
    // True for welfare-sourced books, or for reading books whose id is the hash of their non-blank
    // source URL. Example: type "reading", sourceUrl "s" and id equal to "s".hashCode() gives
    // true.
    return summary.source == "welfare" || (!summary.sourceUrl.isNullOrBlank() && summary.type == "reading" && summary.id == summary.sourceUrl.hashCode())
}

/**
 * Returns to the main page on the given tab and bumps the counter.
 */
fun openMainTab(
    tab: IconKind,
    currentPage: MutableState<PageState>,
    currentTab: MutableState<IconKind>,
    dayCount: MutableState<Int>
) {
    // Route and tab are written together, so the Main page composes straight onto the requested
    // tab.
    setPlayState(currentPage, PageState.Main.INSTANCE)
    setChapter(currentTab, tab)
    setDays(dayCount, getDays(dayCount) + 1)
}

fun emptyAction() {
}

fun getDays(state: MutableState<Int>): Int {
    return state.value
}

// The floating player card, the purchase success card,
// and the small state accessors and navigation helpers used by the scaffold.


fun readEpisode(state: MutableState<Episode?>): Episode? = state.value

/**
 * Stores the summary. In the scaffold this is how the role-chat dialog opens.
 */
fun openSummary(state: MutableState<BookSummary?>, summary: BookSummary) {
    setSummary(state, summary)
}

fun dismissPanel(state: MutableState<Boolean>) {
    setVisible(state, false)
}

fun isPanelOpen(state: MutableState<Boolean>): Boolean = state.value

@Composable
fun FloatingPlayer(summary: BookSummary?, episode: Episode?, player: AudioPlayer, isPlaying: Boolean, onOpen: () -> Unit, onToggle: () -> Unit, onClose: () -> Unit) {
    // No book means no card. The early return also skips the animation setup below.
    if (summary == null) return
    // The transition always runs, turning once every 8000 ms at constant speed. Only the angle
    // passed to the cover depends on isPlaying, so when paused the cover snaps back to 0 instead
    // of holding its angle.
    val rotation = rememberInfiniteTransition("floating-cover").animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(8000, easing = LinearEasing), repeatMode = RepeatMode.Restart),
        label = "floating-cover-rotation",
    ).value
    // The cover only spins while playing.
    val rotationAngle = if (isPlaying) rotation else 0f
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFFFF6D8))
            .clickable(onClick = onOpen)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        BookCover(summary, Modifier.size(44.dp).rotate(rotationAngle), true)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(episode?.title ?: summary.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Position and duration are read straight from the player whenever this composes.
            // Reading the animated value above during composition makes it recompose on each
            // animation frame.
            Text("${formatDuration(player.currentPosition)} / ${formatDuration(player.duration)}", color = Color(0xFF6F6F6F), fontSize = 12.sp)
        }
        IconButton(onClick = { onToggle() }) {
            // The glyph shows the action the tap will take: the pause mark while playing, the play
            // mark otherwise.
            Text(if (isPlaying) "Ⅱ" else "▶", color = Color(0xFF222222), fontSize = 24.sp)
        }
        IconButton(onClick = onClose) {
            closeIcon()
        }
    }
}

fun exitAdLoop(loop: IntHolder, flag: BooleanHolder, onDone: () -> Unit) {
    // Ends the ad loop through stopAdLoop with a message that includes the current loop count.
    stopAdLoop(flag, loop, onDone, "第 ${loop.value} 支中途退出，结束循环")
}

@Composable
fun countdownContent(state: MutableState<Int>, scope: RowScope) = scope.countdownLabel(state)

fun writeEpisode(state: MutableState<Episode?>, episode: Episode?) {
    state.value = episode
}

fun openHome(state: MutableState<PageState>) {
    setPlayState(state, PageState.Main.INSTANCE)
}

@Composable
fun PurchaseSuccessCard(showBookmark: MutableState<Boolean>) {
    // Fixed 260dp card. Its only action clears showBookmark, which closes the Dialog that hosts
    // it.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .width(260.dp)
            .background(Color.White, RoundedCornerShape(12.dp))
            .padding(20.dp),
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("催更成功", color = Color(0xFF222222), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("已收到你的心意，穿书世界会加速赶来", color = Color(0xFF666666), fontSize = 14.sp, modifier = Modifier.padding(top = 10.dp, bottom = 18.dp), textAlign = TextAlign.Center)
            Button(
                onClick = { setVisible(showBookmark, false) },
                modifier = Modifier.height(40.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE9B91F), contentColor = Color.White),
            ) { actionLabel() }
        }
    }
}

fun setPanelOpen(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

fun isLoading(state: MutableState<Boolean>): Boolean = state.value


fun isDownloading(state: MutableState<Boolean>): Boolean = state.value

fun sameSummaryCallback(current: BookSummary, summary: BookSummary): Boolean = isSameBook(current, summary)

fun setPlayingFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun openWelfareReader(summary: BookSummary, preferences: LaunchPreferences, page: MutableState<PageState>, welfareReader: MutableState<PageState>) {
    // The cover is cached first. The first state is then set to the welfare detail page, as the
    // place to return to, and the second to the reader.
    cacheCover(preferences, summary)
    setPlayStateValue(page, PageState.WelfareDetail(summary))
    // The copy gets type "reading" and source "welfare", which makes isReadingSummary true for it.
    setPlayState(welfareReader, PageState.WelfareReaderScreen(summary.copy(type = "reading", source = "welfare")))
    getActivity()?.let { InterstitialAdManager.getInstance().showInterstitialOnClickNovel(it, true) }
}

fun openReaderFor(selection: MutableState<BookSummary?>, item: BookSummary) {
    // A missing or blank type opens as a reading book.
    val type = item.type?.takeUnless { it.isBlank() } ?: "reading"
    setSummary(selection, item.copy(type = type))
}

fun setVisibleFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isBookmarked(state: MutableState<Boolean>): Boolean = state.value

fun setEnabled(state: MutableState<Boolean>, enabled: Boolean) {
    state.value = enabled
}

fun setEpisode(state: MutableState<Episode?>, episode: Episode?) {
    state.value = episode
}

fun setLongValue(state: MutableState<Long>, value: Long) {
    state.value = value
}

// Removes the book when it is already in the list, otherwise adds it at the top.
fun toggleFavorite(
    list: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    reader: AudioPlayer,
    viewModel: BookshelfStore,
    tracker: UserBehaviorTracker,
    state: MutableState<Episode?>,
): Unit {
    // Membership is by id, so removal drops every entry with that id, duplicates included.
    val isFavorite = list.any { sameSummary(summary, it) }
    if (isFavorite) {
        list.removeAll { sameSummary(summary, it) }
    } else {
        // A new favorite goes to the top, carrying the player's current position and duration and
        // the episode held in state, stamped with favoritedAtMillis.
        list.add(
            0,
            withListeningProgress(
                list,
                summary,
                readEpisode(state),
                reader.currentPosition,
                reader.duration,
            ).copy(
                favoritedAtMillis = now(),
            )
        )
    }
    // The whole list is saved after either branch.
    viewModel.saveShelf(list)
    // The action label is chosen from the state before the toggle, so removing a favorite reports
    // the un-favorite label.
    tracker.trackUserClick(
        TriggerPoint.NOVEL_FAVORITE,
        BehaviorModule.BOOKSHELF,
        if (isFavorite) "取消收藏" else "收藏",
        summary.title,
    )
    return Unit
}

fun setSummaries(state: MutableState<List<BookSummary>>, summaries: List<BookSummary>) {
    state.value = summaries
}


fun updateMessage(state: MutableState<String>, s1: String) {
    state.value = s1
}

/**
 * Registers a check callback that runs advancePageState with the three route states, and returns
 * ClearFlagOnDispose as the effect's dispose result.
 */
fun observeFlagEffect(
    state: MutableState<PageState>,
    state1: MutableState<PageState>,
    state2: MutableState<PageState>,
    scope: DisposableEffectScope,
): DisposableEffectResult =
    run {
        setCheckCallback {
            advancePageState(state, state1, state2)
        }
        ClearFlagOnDispose()
    }

fun sameSummary(summary: BookSummary, entry: BookSummary): Boolean =
    entry.id == summary.id


fun getIndex(state: MutableState<Int>): Int = state.value

// Steps the page state back; returns whether the current page state was handled here.
fun advancePageState(
    state: MutableState<PageState>,
    state1: MutableState<PageState>,
    state2: MutableState<PageState>,
): Boolean =
    when (getPlayState(state)) {
        is PageState.Detail, is PageState.CategoryList, is PageState.Search, is PageState.Playback, PageState.Listen.INSTANCE,
        is PageState.TextDetail,
        is PageState.Reader,
        is PageState.WelfareDetail,
        is PageState.WelfareReaderScreen,
        is PageState.CharacterChat,
        PageState.Welfare.INSTANCE -> {
            // From Listen, goes to the route stored in state1. If that is Listen itself the target
            // is Main, so back never loops from Listen to Listen.
            if (getPlayState(state) == PageState.Listen.INSTANCE) {
                val near = getPlayState(state1)
                val target = if (near == PageState.Listen.INSTANCE) PageState.Main.INSTANCE else near
                setPlayState(state, target)
            } else when (getPlayState(state)) {
                is PageState.Reader -> closeToReturnRoute(state2, state)
                is PageState.WelfareReaderScreen -> closeToReturnRoute(state2, state)
                is PageState.CharacterChat -> {
                    // From character chat, back opens the Detail page of the chat's book. A blank
                    // type becomes null, the same as in openDetail.
                    val wrapper = getPlayState(state) as PageState.CharacterChat
                    val book = wrapper.book
                    val type = book.type
                    setPlayState(
                        state,
                        PageState.Detail(book.id, false, if (type.isNullOrBlank()) null else type, book),
                    )
                }
                else -> setPlayState(state, PageState.Main.INSTANCE)
            }
            true
        }
        // PreAd reports the step as handled but leaves the route unchanged.
        PageState.PreAd.INSTANCE -> true
        // Main and Settings2 (all that is left) return false, so the caller handles the step itself.
        else -> false
    }





fun getRequestId(requestId: MutableState<Int>): Int = requestId.value

/**
 * Saves listening progress for the current book and episode into the recent list and, when the
 * book is on the shelf, into the shelf entry. Without a current book or episode it returns before
 * the throttle, so lastSaveMs is left untouched.
 */
fun updateProgress(
    books: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    lastSaveMs: MutableState<Long>,
    positionMs: Long,
    durationMs: Long,
    forceSave: Boolean = false
) {
    val currentAudioBook = currentBook.value ?: return
    val episode = currentEpisode.value ?: return
    val now = now()
    // Saves are throttled to one every 3 seconds unless forced
    if (!forceSave && now - lastSaveMs.value < 3000L) return
    lastSaveMs.value = now
    // Progress is built against the shelf list, and the result is moved to the front of the recent
    // list.
    val bookWithProgress = withListeningProgress(bookshelf, currentAudioBook, episode, positionMs, durationMs)
    moveToFront(books, bookWithProgress)
    store.saveRecentBooks(books)
    val indexAudio = bookshelf.indexOfFirst { it.id == currentAudioBook.id }
    if (indexAudio >= 0) {
        val old = bookshelf[indexAudio]
        // Only the progress fields are replaced. The rest of the shelf entry is kept.
        bookshelf[indexAudio] = old.copy(
            lastEpisodeTitle = bookWithProgress.lastEpisodeTitle,
            lastListenedAtMillis = bookWithProgress.lastListenedAtMillis,
            lastEpisodeId = bookWithProgress.lastEpisodeId,
            lastEpisodeSourcePageUrl = bookWithProgress.lastEpisodeSourcePageUrl,
            lastPlaybackPositionMs = bookWithProgress.lastPlaybackPositionMs,
            lastPlaybackDurationMs = bookWithProgress.lastPlaybackDurationMs
        )
        store.saveShelf(bookshelf)
    }
}

fun setMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}


/**
 * Stores where back from Listen should go, then shows Listen. When already on Listen it stores
 * Main, so the return target is never Listen.
 */
fun toggleStatus(route: MutableState<PageState>, previousRoute: MutableState<PageState>) {
    val nextRoute = if (route.value == PageState.Listen.INSTANCE) PageState.Main.INSTANCE else route.value
    previousRoute.value = nextRoute
    route.value = PageState.Listen.INSTANCE
}

fun getStatusText(sleepStatus: MutableState<String?>): String? = sleepStatus.value

fun setStatusText(sleepStatus: MutableState<String?>, value: String?) {
    sleepStatus.value = value
}

/**
 * Plays episode number `episode` of an external chapter list, resolving its audio through
 * NovelCrawler. An index outside the list returns before any state changes. It uses the same
 * request-counter scheme as loadAndPlay, and the book is stored as an "audio" copy.
 */
fun playExternalEpisode(
    player: AudioPlayer,
    scope: CoroutineScope,
    route: MutableState<PageState>,
    requestId: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    currentChapters: MutableState<List<Episode>>,
    visible: MutableState<Boolean>,
    isPlaying: MutableState<Boolean>,
    error: MutableState<String?>,
    books: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    speed: MutableState<Float>,
    summary: BookSummary,
    expanded: List<Episode>,
    episode: Int,
    focusPlayer: Boolean
) {
    val extraEpisode = expanded.getOrNull(episode) ?: return
    if (focusPlayer) {
        route.value = PageState.Playback.INSTANCE
    }

    // Incremented before the launch, so any resolve still running from an earlier call sees a
    // different value and stops.
    requestId.value++
    val requestIndex = requestId.value
    ReaderSettings.stop(endSession = true)
    player.stop()
    val audioSummary = summary.copy(type = "audio")
    currentBook.value = audioSummary
    currentEpisode.value = extraEpisode
    currentChapters.value = expanded
    visible.value = false
    isPlaying.value = false
    error.value = null

    scope.launch {
        val result = runCatching {
            // Missing page and source URLs are passed as empty strings. runCatching turns any
            // failure into a null result.
            NovelCrawler.resolveAudioMedia(extraEpisode.sourcePageUrl ?: "", summary.sourceUrl ?: "")
        }
        val failure = result.exceptionOrNull()
        // The failure is logged before the staleness check, so a failure from a replaced request
        // is still printed.
        if (failure != null) {
            println(
                "[Playback] external banner resolve failed source=" + summary.sourceUrl +
                    " episode=" + extraEpisode.sourcePageUrl + " error=" + failure.message
            )
        }
        val resolved = result.getOrNull()
        // A newer playback request has replaced this one
        if (requestIndex != requestId.value) return@launch

        // A blank media URL is treated the same as a failed resolve.
        if (resolved != null && !resolved.mediaUrl.isBlank()) {
            player.updateMetadata(summary.title, extraEpisode.title, summary.coverUrl)
            player.play(resolved.mediaUrl, resolved.headers)
            player.setPlaybackSpeed(speed.value)
            isPlaying.value = true
            visible.value = true
            error.value = null

            val positionMs = getPlaybackPosition(books, bookshelf, summary, extraEpisode)
            if (positionMs > 0L) {
                player.seekTo(positionMs)
            }

            val updatedSummary = withListeningProgress(
                bookshelf,
                audioSummary,
                extraEpisode,
                positionMs,
                player.duration
            )

            // Unlike loadAndPlay, the current book state is also replaced with the progress copy.
            currentBook.value = updatedSummary
            moveToFront(books, updatedSummary)
            store.saveRecentBooks(books)
            val index = bookshelf.indexOfFirst { it.id == summary.id }
            if (index >= 0) {
                val old = bookshelf[index]
                bookshelf[index] = old.copy(
                    lastEpisodeTitle = updatedSummary.lastEpisodeTitle,
                    lastListenedAtMillis = updatedSummary.lastListenedAtMillis,
                    lastEpisodeId = updatedSummary.lastEpisodeId,
                    lastEpisodeSourcePageUrl = updatedSummary.lastEpisodeSourcePageUrl,
                    lastPlaybackPositionMs = updatedSummary.lastPlaybackPositionMs,
                    lastPlaybackDurationMs = updatedSummary.lastPlaybackDurationMs
                )
                store.saveShelf(bookshelf)
            }
        } else {
            // On failure the player is stopped and hidden, and a fixed message is set.
            player.stop()
            isPlaying.value = false
            visible.value = false
            error.value = "该外部章节暂时无法解析音频，请稍后重试或选择其他章节"
        }
    }
}

fun markPlaying(route: MutableState<PageState>) {
    route.value = PageState.Playback.INSTANCE
}


fun getPlaybackPosition(books: SnapshotStateList<BookSummary>, bookshelf: SnapshotStateList<BookSummary>, summary: BookSummary, episode: Episode?): Long {
    // Null progress gives 0, and a negative stored value is clamped to 0.
    return findResumableBook(books, bookshelf, summary, episode)?.lastPlaybackPositionMs?.coerceAtLeast(0L) ?: 0L
}

fun getDialogState(setNavRoute: MutableState<FlashPackConfig>): FlashPackConfig = setNavRoute.value

// Route steps the screens call back with.
fun enterWelfare(route: MutableState<PageState>) = setPlayState(route, PageState.Welfare.INSTANCE)

fun openDetail(route: MutableState<PageState>, book: BookSummary) =
    setPlayState(route, PageState.Detail(book.id, false, book.type?.takeUnless { it.isBlank() }, book))

fun openBookstoreCategory(route: MutableState<PageState>, title: String, slug: String?) =
    setPlayState(route, PageState.CategoryList(title, slug))

fun openPlaybackChat(book: BookSummary?, route: MutableState<PageState>) {
    // A null book leaves the route as it is.
    if (book != null) setPlayState(route, PageState.CharacterChat(book))
}

/**
 * Leaving a chat goes to the chat book's Detail page.
 */
fun backFromCharacterChat(screen: PageState.CharacterChat, route: MutableState<PageState>) = openDetail(route, screen.book)

// A settings entry opens its text page (title, content).
fun handleSettingsAction(route: MutableState<PageState>, title: String, content: String) =
    setPlayState(route, PageState.TextDetail(title, content))

// The mini player's close mark.
@Composable
fun closeIcon() {
    Icon(Icons.Default.Close, contentDescription = null, tint = Color(0xFF6F6F6F))
}

// The success card's confirm text.
@Composable
fun actionLabel() {
    Text("知道了", fontSize = 15.sp)
}

fun readSummary(state: MutableState<BookSummary?>): BookSummary? = state.value

fun setEpisodeList(state: MutableState<List<Episode>>, episodes: List<Episode>?) {
    // A null list is stored as an empty list, so readers never see null.
    state.value = episodes.orEmpty()
}
