package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

fun onPlayAction(
    audioState: MutableState<Boolean>,
    bookshelfStore: BookshelfStore,
    adManager: AdManager,
    chatRepository: ChatRepository,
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
 * Returns true when the episode is the summary's last-played one. Checks run from strongest to
 * weakest: id, page-URL hash, exact page URL, then title. A null episode never matches.
 */
fun isLastEpisode(summary: BookSummary, episode: Episode?): Boolean {
    if (episode == null) {
        return false
    }
    val lastEpisodeId = summary.lastEpisodeId
    if (lastEpisodeId != null) {
        // Ids of zero or below are never compared directly, because such episodes are keyed by
        // their URL hash instead (see episodeKey).
        if (episode.id > 0 && episode.id == lastEpisodeId) {
            return true
        }
        // Episodes without a positive id are stored by the hash of their page URL
        val sourcePageUrl = episode.sourcePageUrl
        if (sourcePageUrl != null && !sourcePageUrl.isBlank() && sourcePageUrl.hashCode() == lastEpisodeId) {
            return true
        }
    }
    val lastEpisodeSourcePageUrl = summary.lastEpisodeSourcePageUrl
    if (lastEpisodeSourcePageUrl != null && !lastEpisodeSourcePageUrl.isBlank()) {
        if (lastEpisodeSourcePageUrl == episode.sourcePageUrl) {
            return true
        }
    }
    val lastEpisodeTitle = summary.lastEpisodeTitle
    // Title match is loose: equal, or either title contains the other. For example, "Chapter 3"
    // matches "Chapter 3: Dawn". A blank saved title never matches.
    return lastEpisodeTitle != null &&
        !lastEpisodeTitle.isBlank() &&
        (episode.title == lastEpisodeTitle || episode.title.contains(lastEpisodeTitle) || lastEpisodeTitle.contains(episode.title))
}

fun handlePlayAction(
    audioPlayer: AudioPlayer,
    audioState: MutableState<Boolean>,
    pauseState: MutableState<Boolean>,
    summaryState: MutableState<BookSummary?>,
    episodeListState: MutableState<List<Episode>>,
    selectedEpisode: MutableState<Episode?>,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    retryAction: MutableState<BookSummary?>,
    localCatalog: MutableState<Boolean>,
    markChecked: MutableState<Boolean>,
    showSplash: MutableState<Boolean>,
    showSheet: MutableState<Boolean>,
    chatRepository: ChatRepository,
    showDialog: MutableState<Episode?>,
    showToast: MutableState<Int>,
    showPopup: MutableState<BookSummary?>,
    bookshelfList: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    resultList: MutableState<List<BookSummary>>,
    showErrorDialog: MutableState<Boolean>,
    pendingState: MutableState<Boolean>,
    adManager: AdManager,
    audioApi: AudioApi
) {
    // While audio is active, the button only toggles pause. A true pauseState calls pause() and
    // becomes false; a false one calls resume() and becomes true.
    if (audioState.value) {
        if (pauseState.value) {
            audioPlayer.pause()
        } else {
            audioPlayer.resume()
        }
        pauseState.value = !pauseState.value
    } else {
        // With no summary loaded, nothing happens.
        val summary = summaryState.value
        if (summary != null) {
            // Finds the index of the selected episode in the list, or -1 when it is absent or the
            // list is empty.
            var i = 0
            val iterator = episodeListState.value.iterator()
            while (true) {
                if (!iterator.hasNext()) {
                    i = -1
                    break
                }
                if (isSameEpisode2(iterator.next(), selectedEpisode.value)) {
                    break
                }
                i++
            }
            // A missing episode starts playback from index 0 instead of failing.
            val startIndex = i.coerceAtLeast(0)
            // Free audio episodes play from the list position with both trailing flags false.
            // Other episodes go through playEpisode, which also receives the AdManager and
            // AudioApi.
            if (isFreeAudioEpisode(summary, selectedEpisode.value)) {
                playEpisodeAt(
                    loadingState,
                    errorState,
                    retryAction,
                    localCatalog,
                    markChecked,
                    showSplash,
                    showSheet,
                    audioPlayer,
                    chatRepository,
                    showDialog,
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
                    resultList,
                    summary,
                    episodeListState.value,
                    startIndex,
                    false,
                    false
                )
            } else {
                playEpisode(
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
                    summary,
                    selectedEpisode.value,
                    restart = false
                )
            }
        }
    }
    return
}

fun sameBook(summary: BookSummary, other: BookSummary): Boolean {
    return other.id == summary.id
}

fun setStateInt(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun findResumableBook(
    bookshelfList: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    summary: BookSummary,
    episode: Episode?
): BookSummary? {
    // Candidates are tried in a fixed order: the given summary, then the bookshelf copy, then the
    // recent-books copy. The first match wins, so the passed-in summary takes precedence over
    // stored copies.
    val candidates = listOfNotNull(
        summary,
        bookshelfList.firstOrNull { current -> current.id == summary.id },
        recentBooks.firstOrNull { current -> current.id == summary.id }
    )
    for (candidate in candidates) {
        if (!isLastEpisode(candidate, episode)) {
            continue
        }
        // Only a saved position above zero counts as resumable. A null position is treated as 0
        // and skipped.
        if ((candidate.lastPlaybackPositionMs ?: 0L) > 0L) {
            return candidate
        }
    }
    // Null means playback should start from the beginning.
    return null
}

fun resetState(state: MutableState<FlashPackConfig>, flashPackConfig: FlashPackConfig) {
    resetConfig(state, flashPackConfig)
    return
}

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

fun onSummaryUpdate(state: MutableState<BookSummary?>, summary: BookSummary) {
    updateSummary(state, summary)
    return
}

/**
 * Produces the same key scheme isLastEpisode compares against lastEpisodeId: the positive id,
 * otherwise the page URL's hash.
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

fun onTypeSelected(
    menuExpanded: MutableState<Boolean>,
    unlockedState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    selectedKind: MutableState<IconKind>,
    routeState: MutableState<NavRoute>,
    kind: IconKind
) {
    // The menu closes on every selection, including a blocked one.
    menuExpanded.value = false
    // IconKind.ChuanShu is selectable only once unlocked. Otherwise the unlock dialog opens and
    // the kind and route stay unchanged.
    if (kind != IconKind.ChuanShu || unlockedState.value) {
        selectedKind.value = kind
        routeState.value = NavRoute.Main
    } else {
        unlockDialogState.value = true
    }
    return
}

fun toSummaryState(route: NavRoute, routeState: MutableState<NavRoute>) {
    // Throws ClassCastException unless the route is NavRoute.Details.
    val summary = (route as NavRoute.Details).summary
    val id = summary.id
    val type = summary.type
    // Blank types are passed on as null.
    val bookType = if (type == null || type.isBlank()) null else type
    // The second argument is always false when coming from the details route.
    routeState.value = NavRoute.Book(id, false, bookType, summary)
    return
}

fun readFloat(floatState: MutableState<Float>): Float {
    return floatState.value
}

/**
 * Looks up the title in order: the summary itself, then the bookshelf, then recent books. Only
 * null falls through, so a blank title on the summary is returned as-is.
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
    // Books are matched by id, and the first matching entry is used.
    val shelfTitle = bookshelfList.firstOrNull { current -> current.id == summary.id }?.lastEpisodeTitle
    if (shelfTitle != null) {
        return shelfTitle
    }
    return recentBooks.firstOrNull { current -> current.id == summary.id }?.lastEpisodeTitle
}

fun getEpisodeList(
    bookshelfStore: BookshelfStore,
    preferences: LaunchPreferences
): List<Episode> {
    return loadEpisodes(bookshelfStore, preferences)
}

fun onPrepareListening(
    route: NavRoute,
    loadingState: MutableState<Boolean>,
    showErrorDialog: MutableState<Boolean>,
    localCatalog: MutableState<Boolean>,
    markChecked: MutableState<Boolean>,
    pendingState: MutableState<Boolean>,
    showSheet: MutableState<Boolean>,
    adManager: AdManager,
    showDialog: MutableState<Episode?>,
    audioPlayer: AudioPlayer,
    chatRepository: ChatRepository,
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

fun onToggleFavorite(
    bookshelfList: SnapshotStateList<BookSummary>,
    bookshelfStore: BookshelfStore,
    callback: FavoriteCallback,
    book: BookSummary
) {
    toggleFavorite2(bookshelfList, bookshelfStore, callback, book)
    return
}

/**
 * Counts one page per 650 characters, rounded down. For example, 1300 gives 2 and 649 gives 0.
 * Negative lengths give 0.
 */
fun estimatePages(length: Int): Int {
    return (length.coerceAtLeast(0) / 650).coerceAtLeast(0)
}
