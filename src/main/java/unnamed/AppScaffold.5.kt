package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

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
    scope: f21,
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

@Composable
fun RowScope.AdCountdownText(state: MutableState<Int>) {
    // While the countdown is above 0 it shows the seconds with an "s" suffix, e.g. 5 becomes "5s".
    // At 0 or below it shows the prompt to watch the ad and enter.
    Text(text = if (getCountdown(state) > 0) getCountdown(state).toString() + "s" else "看广告进入", fontSize = 13.sp)
}

fun getFlag2(state: MutableState<Boolean>): Boolean = state.value

fun setCounter2(state: MutableState<Int>, value: Int) = setCounterValue(state, value)

@Composable
fun BookSummaryCard(summary: BookSummary, modifier: Modifier, highlighted: Boolean) = BookCover(
    summary,
    modifier,
    highlighted
)

fun handleBookClickWith(
    detailVisibleState: MutableState<Boolean>,
    preferences: PreferenceStore,
    readModeState: MutableState<Boolean>,
    listenModeState: MutableState<Boolean>,
    scope: f21,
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

fun setFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Dismissing always returns to PageState.Main, whatever page was showing.
 */
fun onDismiss(state: MutableState<PageState>) = setPageState(state, PageState.Main)

fun hidePanel(state: MutableState<Boolean>) = setPanelVisibility(state, false)

fun setVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun setTimestamp(state: MutableState<Long>, value: Long) = writeTimestamp(state, value)

@Composable
fun ChapterList(
    icon: IconKind,
    list: List<BookSummary>,
    callback: SummaryCallback
) = bottomNavigationBar(
    icon,
    list,
    callback
)

fun getSummaries(state: MutableState<List<BookSummary>>): List<BookSummary> = state.value

// Adds the book to the front of the list, or removes it when it is already there.
fun toggleFavorite2(
    list: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    navigator: AppNavigator,
    summary: BookSummary
) {
    // Checked before the list changes, so the tracked event below reports the action actually
    // taken, not the new state.
    val wasFavorite = list.any { it.id == summary.id }
    if (wasFavorite) {
        // Matches on id alone, so every entry with this id is removed, including duplicates that
        // differ in other fields.
        list.removeAll { isSameBookById(summary, it) }
    } else {
        val addedAt = currentTimestamp()
        // New favorites go to the front with a fresh addedAt. A null or blank type becomes
        // "reading"; any other type is kept.
        list.add(0, summary.copy(addedAt = addedAt, type = summary.type?.takeUnless { it.isBlank() } ?: "reading"))
    }
    // Persists the whole list after either branch, so the store matches the in-memory list.
    store.save(list)
    // Logged under the bookshelf channel with the book title. The label says whether the book was
    // unfavorited or favorited.
    navigator.track(
        EventId.NOVEL_FAVORITE,
        EventChannel.BOOKSHELF,
        if (wasFavorite) "取消收藏" else "收藏",
        summary.title
    )
}

@Composable
fun unlockPanel(
    pendingReadState: MutableState<Boolean>,
    store: BookshelfStore,
    manager: AdManager,
    scope: f21,
    api: AudioApi,
    player: AudioPlayer,
    countdownState: MutableState<Int>,
    pendingPlaybackState: MutableState<Boolean>,
    unlockDialogState: MutableState<Boolean>,
    countdownSecondsState: MutableState<Int>,
    index: Int,
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode>,
    loadingState: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    recentBooks: SnapshotStateList<BookSummary>,
    showReaderState: MutableState<Boolean>,
    adLoadingState: MutableState<Boolean>,
    pendingListenState: MutableState<Boolean>,
    showPlayerState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    bufferingState: MutableState<Boolean>,
    showListenSheetState: MutableState<Boolean>,
    showChapterListState: MutableState<Boolean>,
    showEpisodeListState: MutableState<Boolean>,
    showAudioBookState: MutableState<Boolean>,
    autoPlayState: MutableState<Boolean>,
    miniPlayerState: MutableState<Boolean>,
    resumeState: MutableState<Boolean>,
    showDetailState: MutableState<Boolean>,
    errorState: MutableState<Boolean>
) {
    // A fixed 280dp card with 12dp rounded corners and 20dp inner padding. The content is centered
    // horizontally in a column.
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
            // The title follows pendingReadState: the reading prompt when a read is pending,
            // otherwise the listening prompt.
            Text(
                text = if (readFlag(pendingReadState)) "阅读提示" else "听书提示",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF222222),
                modifier = Modifier.padding(bottom = 12.dp)
            )
            // The body text says that watching one rewarded video unlocks every chapter.
            Text(
                text = "仅需观看一次激励视频，即可解锁所有章节",
                fontSize = 14.sp,
                color = Color(0xFF666666),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 20.dp)
            )
            // The two buttons share the row equally through weight(1f), with 16dp between them.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Cancel and unlock share one rule: both are enabled only when the countdown is
                // exactly 0.
                Button(
                    onClick = { resetPanels(pendingReadState, pendingPlaybackState, unlockDialogState) },
                    enabled = getCountdown(countdownState) == 0,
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
                // The unlock button turns grey while the countdown is positive and shows its
                // normal color once it reaches 0.
                Button(
                    onClick = {
                        handleUnlockClick(
                            countdownState,
                            unlockDialogState,
                            countdownSecondsState,
                            pendingReadState,
                            index,
                            summaryState,
                            episodeState,
                            loadingState,
                            favorites,
                            store,
                            recentBooks,
                            showReaderState,
                            adLoadingState,
                            manager,
                            scope,
                            pendingListenState,
                            player,
                            api,
                            showPlayerState,
                            playingState,
                            bufferingState,
                            showListenSheetState,
                            pendingPlaybackState,
                            showChapterListState,
                            showEpisodeListState,
                            showAudioBookState,
                            autoPlayState,
                            miniPlayerState,
                            resumeState,
                            showDetailState,
                            errorState
                        )
                    },
                    enabled = getCountdown(countdownState) == 0,
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(if (getCountdown(countdownState) > 0) 0xFFCCCCCC else 0xFFE9B91F),
                        contentColor = Color(0xFF222222)
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) {
                    UnlockCountdownText(countdownState)
                }
            }
        }
    }
}

fun getText(state: MutableState<String>): String = state.value

fun getUiState(state: State<PageState>): PageState = readPageState(state)

fun setSummaries(state: MutableState<List<BookSummary>>, value: List<BookSummary>) {
    state.value = value
}

/**
 * Treats two summaries as the same book when their ids match, whatever their other fields hold.
 */
fun isSameBook4(summary: BookSummary, other: BookSummary): Boolean = other.id == summary.id

/**
 * Clears, in order, the pending-read toggle, the flag in flagState and the panel in panelState.
 * All three end up false.
 */
fun resetPanels(state: MutableState<Boolean>, flagState: MutableState<Boolean>, panelState: MutableState<Boolean>) {
    setToggle(state, false)
    setFlag3(flagState, false)
    setPanelVisibility(panelState, false)
}

fun setText(state: MutableState<String>, value: String) {
    state.value = value
}

fun getSelectedChapter(state: MutableState<IconKind>): IconKind = readChapter(state)

fun getIntValue2(state: MutableState<Int>): Int = state.value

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
    scope: f21,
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

// Runs the flow that was waiting for the unlock, unless the ad countdown is still running.
fun handleUnlockClick(
    countdownState: MutableState<Int>,
    unlockDialogState: MutableState<Boolean>,
    countdownSecondsState: MutableState<Int>,
    pendingReadState: MutableState<Boolean>,
    index: Int,
    summaryState: MutableState<BookSummary?>,
    episodeState: MutableState<Episode>,
    loadingState: MutableState<Boolean>,
    favorites: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    recentBooks: SnapshotStateList<BookSummary>,
    showReaderState: MutableState<Boolean>,
    adLoadingState: MutableState<Boolean>,
    manager: AdManager,
    scope: f21,
    pendingListenState: MutableState<Boolean>,
    player: AudioPlayer,
    api: AudioApi,
    showPlayerState: MutableState<Boolean>,
    playingState: MutableState<Boolean>,
    bufferingState: MutableState<Boolean>,
    showListenSheetState: MutableState<Boolean>,
    pendingPlaybackState: MutableState<Boolean>,
    showChapterListState: MutableState<Boolean>,
    showEpisodeListState: MutableState<Boolean>,
    showAudioBookState: MutableState<Boolean>,
    autoPlayState: MutableState<Boolean>,
    miniPlayerState: MutableState<Boolean>,
    resumeState: MutableState<Boolean>,
    showDetailState: MutableState<Boolean>,
    errorState: MutableState<Boolean>
) {
    // Guards against clicks while the ad countdown is still running, even though both dialog
    // buttons are disabled then. Nothing below runs until the countdown is 0.
    if (getCountdown(countdownState) > 0) return
    // Hides the dialog before any flow starts, including the path that returns early when there is
    // no summary.
    setPanelVisibility(unlockDialogState, false)
    // Copies the configured length into the live countdown only when it is positive. The dialog
    // buttons then stay disabled until countdownState drops back to 0. With a zero or negative
    // setting, the countdown is left as it was.
    if (getCounter(countdownSecondsState) > 0) {
        setCounter(countdownState, getCounter(countdownSecondsState))
    }
    when {
        readFlag(pendingReadState) -> {
            setToggle(pendingReadState, false)
            startReaderFlow(
                index,
                summaryState,
                episodeState,
                loadingState,
                favorites,
                store,
                recentBooks,
                showReaderState,
                adLoadingState,
                manager,
                scope
            )
        }
        readEnabledFlag(pendingListenState) -> {
            setPendingFlag(pendingListenState, false)
            // A null summary ends the click here. The listen flag is already cleared and the
            // dialog already hidden, so nothing starts.
            val summary = readSummary(summaryState) ?: return
            startListenFlow(
                index,
                loadingState,
                scope,
                player,
                api,
                showPlayerState,
                playingState,
                bufferingState,
                showListenSheetState,
                adLoadingState,
                manager,
                summary,
                readEpisode(episodeState)
            )
        }
        readVisible(pendingPlaybackState) -> {
            setFlag3(pendingPlaybackState, false)
            startEpisodeWithAd(
                manager,
                summaryState,
                showChapterListState,
                showEpisodeListState,
                showAudioBookState,
                loadingState,
                player,
                scope,
                adLoadingState,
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
                errorState
            )
        }
        else -> {
            setToggle(pendingReadState, false)
            startPlaybackWithAd(
                manager,
                summaryState,
                episodeState,
                showAudioBookState,
                loadingState,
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
                errorState
            )
        }
    }
}

fun getFlashConfig(state: MutableState<FlashPackConfig>): FlashPackConfig = state.value

fun setChapter(state: MutableState<IconKind>, value: IconKind) = updateChapter(state, value)

fun matchesBook(summary: BookSummary, other: BookSummary): Boolean = isSameBook3(summary, other)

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
    scope: f21,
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

fun setIndex(state: MutableState<Int>, value: Int) {
    state.value = value
}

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
    scope: f21,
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
