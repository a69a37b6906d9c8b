package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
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
import kotlinx.coroutines.launch

// Reloads the summaries whenever the store reports a change, until the effect is disposed.
fun bookshelfSyncEffect(
    summaries: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    preferences: PreferenceStore,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    // The listener is removed on dispose, so reloads stop once the effect leaves the composition.
    val unregister = addChangeListener { reloadSummaries(summaries, store, preferences) }
    return scope.onDispose { unregister() }
}

fun backToReturnRoute(returnRouteState: MutableState<NavRoute>, routeState: MutableState<NavRoute>) {
    setRoute(routeState, getPlayState(returnRouteState))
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
    val stored = shelf.firstOrNull { it.id == summary.id }
    val episodeTitle = episode?.title
    val episodeId = episodeKey(episode)
    val episodePageUrl = episode?.sourcePageUrl
    // A negative position is clamped, so -500 is stored as 0.
    val position = positionMs.coerceAtLeast(0L)
    // A non-positive duration is stored as null rather than 0.
    val duration = durationMs.takeIf { it > 0L }
    val now = nowMillis()
    // The favorite time of the shelf entry takes precedence over the one carried by the summary.
    val favoritedAtMillis = stored?.favoritedAtMillis ?: summary.favoritedAtMillis
    // A missing or blank type defaults to "audio".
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
    preferences: PreferenceStore,
) {
    // The list is replaced as a whole, so books no longer in the store disappear.
    summaries.clear()
    summaries.addAll(loadSummaries(store, preferences))
}

fun openMainRoute(routeState: MutableState<NavRoute>) {
    setRoute(routeState, NavRoute.Main)
}

fun setBooleanValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Fills in a missing cover from the cover cached for the book's source url.
fun withCachedCover(preferences: PreferenceStore, summary: BookSummary): BookSummary {
    val coverUrl = summary.coverUrl
    // An existing non-blank cover is never replaced by the cached one.
    if (coverUrl != null && !coverUrl.isBlank()) {
        return summary
    }
    val sourceUrl = summary.sourceUrl?.takeIf { !it.isBlank() } ?: return summary
    // Without a source url or a non-blank cached cover, the summary is returned unchanged.
    val cachedCover = preferences.getString(welfareCoverKey(sourceUrl))?.takeIf { !it.isBlank() } ?: return summary
    return summary.copy(coverUrl = cachedCover)
}

fun applyUiState(state: MutableState<AdInfo>, info: AdInfo) {
    setUiState(state, info)
}

// Remembers the book's cover under its source url.
fun cacheCover(preferences: PreferenceStore, summary: BookSummary) {
    // Nothing is written unless both the source url and the cover are non-blank, so a blank cover
    // never overwrites a cached one.
    val sourceUrl = summary.sourceUrl?.takeIf { !it.isBlank() } ?: return
    val coverUrl = summary.coverUrl?.takeIf { !it.isBlank() } ?: return
    preferences.putString(welfareCoverKey(sourceUrl), coverUrl)
}

fun getRouteValue(state: State<NavRoute>): NavRoute {
    return state.value
}

fun leaveListenRoute(currentRouteState: MutableState<NavRoute>, routeState: MutableState<NavRoute>) {
    // Leaving the listen screen goes to Main. Any other current route is set again as it is.
    setRoute(
        routeState,
        if (getEventValue(currentRouteState) == NavRoute.Listen) NavRoute.Main else getEventValue(currentRouteState),
    )
}

fun getSwitchValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun trackRewardChat(summary: BookSummary) {
    // Exceptions from tracking are swallowed, so they do not interrupt the caller.
    try {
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

fun applyPlayState(state: MutableState<NavRoute>, route: NavRoute) {
    setPlayState(state, route)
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
    routeState: MutableState<NavRoute>,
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
    scope.launch {
        // Any failure while fetching counts as no episodes and falls through to the detail route.
        // A missing source url is passed as an empty string.
        val episodes: List<Episode> = runCatching {
            fetchEpisodes(summary.sourceUrl ?: "")
        }.getOrDefault(emptyList())
        if (episodes.isNotEmpty()) {
            val title = buildSummaryText(history, shelf, summary)
            // The first episode whose title equals the remembered title or contains it, or is
            // contained in it, wins. A null or blank title matches nothing, so playback starts at
            // index 0.
            val index = episodes.indexOfFirst { episode ->
                title != null && !title.isBlank() &&
                    (episode.title == title || episode.title.contains(title) || title.contains(episode.title))
            }
            val startIndex = index.takeIf { it >= 0 } ?: 0
            playFromEpisodeList(
                playbackState1, playbackState2, playbackState3, playbackState4, playbackState5, playbackState6,
                playbackState7, player, scope, routeState, playerState1, playerState2, playerState3, playerState4,
                playerState5, playerState6, playerState7, history, store, shelf, overlayState,
                summary.copy(type = "audio"), episodes, startIndex, true, false,
            )
        } else {
            setRouteValue(routeState, NavRoute.Detail(summary.id, false, "audio", summary.copy(type = "audio")))
        }
    }
}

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
    return effectScope.onDispose { }
}

// Saves the reading progress, records the book in the history and on the shelf, and opens the reader.
fun openReader(
    history: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    shelf: SnapshotStateList<BookSummary>,
    currentRouteState: MutableState<NavRoute>,
    returnRouteState: MutableState<NavRoute>,
    routeState: MutableState<NavRoute>,
    summary: BookSummary,
    episode: Episode?,
    position: Int,
) {
    val episodeId = getEpisodeKey(episode)
    val settings = ReaderSettingsStore.current()
    val now = nowMillis()
    // Reader progress is saved only for a positive book id with a known episode.
    if (summary.id > 0 && episode != null) {
        saveReaderProgress(
            ReaderProgressState(summary.id, episodeId, episode.title, position, estimatePages(position), now)
        )
    }
    val episodeTitle = episode?.title
    val episodePageUrl = episode?.sourcePageUrl
    val positionMs = progressMillis(position, settings.speed)
    val durationMs = progressMillis(settings.totalLength, settings.speed).takeIf { it > 0L }
    // An existing non-blank type is kept. Only a missing or blank one becomes "reading".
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
    // The history is persisted right after the book is moved to the front.
    addBookToFront(history, updated)
    store.saveHistory(history)
    // A shelf entry matches by id or by an equal non-blank source url. The blank check stops two
    // entries without a source url from matching each other.
    val index = shelf.indexOfFirst { item ->
        item.id == summary.id || (!item.sourceUrl.isNullOrBlank() && item.sourceUrl == summary.sourceUrl)
    }
    if (index >= 0) {
        val stored = shelf[index]
        // Only the progress fields are copied. The shelf entry keeps its own type, favorite time
        // and other fields.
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
    var returnRoute = getEventValue(currentRouteState)
    // The current route is used only if it is not a reader or listen screen. Otherwise the stored
    // return route is tried, and if that is also one of them, Main is used.
    if (returnRoute == NavRoute.Listen || returnRoute is NavRoute.Reader || returnRoute is NavRoute.WelfareReaderScreen) {
        returnRoute = getPlayState(returnRouteState)
        if (returnRoute == NavRoute.Listen || returnRoute is NavRoute.Reader || returnRoute is NavRoute.WelfareReaderScreen) {
            returnRoute = NavRoute.Main
        }
    }
    // The return route is stored before the route changes, so back and close actions can go to it.
    setPlayStateValue(returnRouteState, returnRoute)
    setRoute(
        routeState,
        if (isWelfareBook(summary)) {
            NavRoute.WelfareReaderScreen(summary.copy(type = "reading", subType = "welfare"))
        } else {
            NavRoute.Reader(summary, episode?.id)
        },
    )
}

fun setSwitchValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Episodes match by id when both have one, otherwise by a non-blank source page url.
fun isSameEpisode(first: Episode?, second: Episode?): Boolean {
    if (first != null && second != null) {
        // Ids count only when both are positive. Then differing ids mean different episodes, even
        // if their urls are equal.
        if (first.id > 0 && second.id > 0) {
            return first.id == second.id
        }
        val sourcePageUrl = first.sourcePageUrl
        // Blank or null urls never match, so two episodes without ids or urls are not the same.
        if (sourcePageUrl != null && !sourcePageUrl.isBlank() && first.sourcePageUrl == second.sourcePageUrl) {
            return true
        }
    }
    return false
}

fun applyToggleValue(state: MutableState<Boolean>, value: Boolean) {
    setToggleValue(state, value)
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
    scope.launch {
        // A failed detail fetch gives null and an empty episode list, so the episode passed to
        // playback may be null.
        val detail: BookDetail? = runCatching { api.fetchBookDetail(summary.id) }.getOrNull()
        val episodes = detail?.episodes
        val episode = findEpisodeById(episodes ?: emptyList(), buildSummaryText(history, shelf, summary))
        playEpisode(
            playbackState1, playbackState2, playbackState3, playbackState4, playbackState5, playbackState6,
            adManager, adState, player, scope, playerState1, playerState2, playerState3, playerState4, playerState5,
            playerState6, playerState7, history, store, shelf, api, overlayState,
            summary.copy(type = "audio"), episode, true, false,
        )
    }
}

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
        applyPlayerEvent(player, event, routeState, playerState1, playerState2, playerState3, playerState4,
            playerState5)
    }
}

fun closeToReturnRoute(returnRouteState: MutableState<NavRoute>, routeState: MutableState<NavRoute>) {
    setRoute(routeState, getPlayState(returnRouteState))
}

fun getStringValue(state: MutableState<String>): String {
    return state.value
}
