package unnamed

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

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
    reader: ReaderSession,
    viewModel: ViewModelRef,
    tracker: AppNavigator,
    state: MutableState<Episode?>,
): Unit {
    // Matching is by id only, so removeAll drops every entry with this id, duplicates included.
    val isFavorite = list.any { sameSummary(summary, it) }
    if (isFavorite) {
        list.removeAll { sameSummary(summary, it) }
    } else {
        // A new favorite goes to index 0 with the current episode progress and a favoriteTime of
        // now.
        list.add(
            0,
            withEpisodeProgress(
                list,
                summary,
                getEpisode(state),
                reader.currentPosition,
                reader.duration,
            ).copy(
                favoriteTime = AppContextProvider.now(),
            )
        )
    }
    // The view model receives the list only after it has been changed.
    viewModel.update(list)
    // The event label comes from isFavorite, which was read before the change, so removing a
    // favorite logs "取消收藏".
    tracker.track(
        EventId.NOVEL_FAVORITE,
        EventChannel.BOOKSHELF,
        if (isFavorite) "取消收藏" else "收藏",
        summary.title,
    )
    return Unit
}

fun setSummaries(state: MutableState<List<BookSummary>>, summaries: List<BookSummary>) {
    state.value = summaries
}

fun prepareEpisodePlayback(
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode?>,
    firstFlag: MutableState<Boolean>,
    secondFlag: MutableState<Boolean>,
    toggleState: MutableState<Boolean>,
    enabledState: MutableState<Boolean>,
    adManager: AdManager,
    retryState: MutableState<Int>,
    reader: ReaderSession,
    scope: f21,
    pendingLink: MutableState<String>,
    message: MutableState<String>,
    summaries: MutableState<List<BookSummary>>,
    index: MutableState<Int>,
    progress: MutableState<Float>,
    retryCount: MutableState<Int>,
    loading: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    viewModel: ViewModelRef,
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
        enabledState.value = true
    } else {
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

fun updateMessage(state: MutableState<String>, s1: String) {
    state.value = s1
}

fun observeFlagEffect(
    state: MutableState<PageState>,
    state1: MutableState<PageState>,
    state2: MutableState<PageState>,
    scope: DisposableEffectScope,
): DisposableEffectResult =
    run {
        // The registered callback runs advancePageState against these three states.
        AppContextProvider.setCheckCallback {
            advancePageState(state, state1, state2)
        }
        ClearFlagOnDispose()
    }

fun sameSummary(summary: BookSummary, entry: BookSummary): Boolean =
    entry.id == summary.id

fun getSummaries(state: MutableState<List<BookSummary>>): List<BookSummary> = state.value

fun getIndex(state: MutableState<Int>): Int = state.value

// Steps the page state back; returns whether the current page state was handled here.
fun advancePageState(
    state: MutableState<PageState>,
    state1: MutableState<PageState>,
    state2: MutableState<PageState>,
): Boolean =
    when (getPageState(state)) {
        is PageState.Detail, is PageState.CategoryList, is PageState.Search, is PageState.Playback, PageState.Listen,
        is PageState.TextDetail,
        is PageState.Reader,
        is PageState.WelfareDetail,
        is PageState.WelfareReaderScreen,
        is PageState.CharacterChat,
        PageState.Welfare -> {
            // Listen returns to the page held in state1, except when that page is Listen too; then
            // it falls back to Main so the step never lands on Listen again.
            if (getPageState(state) == PageState.Listen) {
                val near = getEventValue(state1)
                val target = if (near == PageState.Listen) PageState.Main else near
                setPageState(state, target)
            } else when (getPageState(state)) {
                is PageState.Reader -> setPageState(state, getPlayState(state2))
                is PageState.WelfareReaderScreen -> setPageState(state, getPlayState(state2))
                is PageState.CharacterChat -> {
                    // The cast holds because this branch runs only when the current page is
                    // CharacterChat. A null or blank book type is passed to Detail as null.
                    val wrapper = getPageState(state) as PageState.CharacterChat
                    val book = wrapper.book
                    val type = book.type
                    setPageState(
                        state,
                        PageState.Detail(book.id, false, if (type.isNullOrBlank()) null else type, book),
                    )
                }
                else -> setPageState(state, PageState.Main)
            }
            // Every page listed above counts as handled, whatever target was set.
            true
        }
        // PreAd is reported as handled but the page is left unchanged.
        PageState.PreAd -> true
        // Main and Settings2 return false, so the caller handles the step itself.
        PageState.Main, PageState.Settings2 -> false
    }

fun refreshBookshelfForProgress(
    list: SnapshotStateList<BookSummary>,
    viewModel: ViewModelRef,
    playlist: SnapshotStateList<BookSummary>,
    state: MutableState<Boolean>,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>,
    position: Long,
    duration: Long,
): Unit {
    refreshBookshelf(list, viewModel, playlist, state, state1, state2, position, duration)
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
    reader: ReaderSession,
    scope: f21,
    pendingLink: MutableState<String>,
    message: MutableState<String>,
    retry: MutableState<Int>,
    progress: MutableState<Float>,
    loading: MutableState<Boolean>,
    errorVisible: MutableState<Boolean>,
    showAd: MutableState<Boolean>,
    playState: MutableState<PageState>,
    favorites: SnapshotStateList<BookSummary>,
    viewModel: ViewModelRef,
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
        summaryState.value = summary
        episodesState.value = episodes
        indexState.value = index
        flag1State.value = withAd
        // flag2State and flag3State are always set to true here, whatever withAd is.
        flag2State.value = true
        flag3State.value = true
        enabledState.value = true
    } else {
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

fun readFloat(state: MutableState<Float>): Float = state.value
