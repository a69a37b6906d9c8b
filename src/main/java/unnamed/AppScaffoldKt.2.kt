package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.EmptyState
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.WelfareGateConfig

// Content of the app scaffold: draws the current route, then the floating players and dialogs on top.
@Composable
fun AppScaffoldContent(
    routeState: MutableState<NavRoute>,
    tabState: MutableState<IconKind>,
    items: List<String>,
    welfareConfig: WelfareGateConfig,
    analyticsTracker: AnalyticsTracker,
    adManager: AdManager,
    audioApi: AudioApi,
    audioPlayer: PlayerController,
    chatRepository: ChatRepository,
    bookshelfStore: BookshelfStore,
    favoriteBooks: SnapshotStateList<BookSummary>,
    bookshelfBooks: SnapshotStateList<BookSummary>,
    appLaunchPreferences: AppLaunchPreferences,
    welfareReturnTab: IconKind,
    gateTriggerState: MutableState<Int?>,
    preAdState: MutableState<*>,
    pendingBookState: MutableState<*>,
    pendingEpisodeState: MutableState<*>,
    pendingChaptersState: MutableState<*>,
    pendingIndexState: MutableState<*>,
    pendingActionState: MutableState<*>,
    playConfirmState: MutableState<Boolean>,
    pendingSourceState: MutableState<*>,
    nowPlayingBookState: MutableState<BookSummary?>,
    nowPlayingEpisodeState: MutableState<Episode?>,
    nowPlayingChaptersState: MutableState<*>,
    isPlayingState: MutableState<Boolean>,
    playbackMetaState: MutableState<*>,
    playbackLabelState: MutableState<String>,
    playbackSpeedState: MutableState<Float>,
    bookstorePlayerState: MutableState<Boolean>,
    bookshelfToggleState: MutableState<*>,
    previousRouteState: MutableState<*>,
    pendingDetailState: MutableState<*>,
    pendingDetailIndexState: MutableState<*>,
    pendingPlayModeState: MutableState<*>,
    playQuota: Int,
    adCooldownState: MutableState<Int>,
    adRewardState: MutableState<*>,
    chuanShuAdDialogState: MutableState<Boolean>,
    returnRouteState: MutableState<*>,
    pendingEpisodeIdState: MutableState<*>,
    bookDialogState: MutableState<BookSummary?>,
    playbackPositionState: MutableState<*>,
    readerAdDialogState: MutableState<Boolean>,
    chuanShuUpdateDialogState: MutableState<Boolean>,
    chuanShuUpdateState: MutableState<*>,
    innerPadding: PaddingValues,
): Unit {
    // Full-screen routes skip the scaffold padding.
    Box(modifier = Modifier.fillMaxSize().background(Color.White).then(if (readRoute(routeState) == NavRoute.PreAd || readRoute(routeState) == NavRoute.Welfare || readRoute(routeState) is NavRoute.Reader || readRoute(routeState) is NavRoute.WelfareReaderScreen || readRoute(routeState) == NavRoute.Main && readTab(tabState) == IconKind.ChuanShu) Modifier else Modifier.padding(innerPadding)), contentAlignment = Alignment.TopStart) {
        // These effects only exist while the route is Main. Leaving Main removes them from
        // composition, so coming back launches restoreTab and the gate load again rather than
        // keeping the first run.
        if (readRoute(routeState) == NavRoute.Main) {
            LaunchedEffect(Unit) {
                restoreTab(items, tabState, routeState)
            }
            // This reruns whenever the welfare URLs change or the gate trigger value changes.
            // leaveWelfare is handed gateTriggerState, which lets returning from the welfare route
            // request a fresh gate load.
            LaunchedEffect(welfareConfig.urls, readGateTrigger(gateTriggerState)) {
                loadWelfareGate(welfareConfig)
            }
        }
        // This effect and the next share the same keys but run as separate coroutines. A change to
        // either route or tab cancels any instance still running and starts a new one, so work
        // still pending for the previous screen is dropped.
        LaunchedEffect(readRoute(routeState), readTab(tabState)) {
            syncRouteWithTab(routeState, tabState)
        }
        LaunchedEffect(readRoute(routeState), readTab(tabState)) {
            trackScreenView(analyticsTracker, routeState, tabState)
        }
        // The subject is bound to screen so that the is-branches can read each route's own fields
        // after the smart cast.
        when (val screen = readRoute(routeState)) {
            NavRoute.PreAd -> {
                LaunchedEffect(Unit) {
                    loadPreAd(preAdState)
                }
                // finishPreAd is the only exit from this screen that this branch provides.
                PreAdScreen(readPreAdState(preAdState), adManager, { finishPreAd(routeState) })
                // While this branch is composed the route is always PreAd, so this key never
                // changes. The preload runs once per visit to the ad screen, alongside loadPreAd.
                LaunchedEffect(readRoute(routeState)) {
                    preloadDuringPreAd(audioApi, routeState, adManager)
                }
            }
            NavRoute.Main -> {
                when (readTab(tabState)) {
                    IconKind.Bookstore -> {
                        BookstoreScreen(
                            audioApi,
                            { book -> openBookstoreBook(routeState, book) },
                            { first, second -> openBookstoreCategory(routeState, first, second) },
                            { book ->
                                playBookstoreBook(pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book)
                            },
                            { showBookstorePlayer(bookstorePlayerState) },
                            analyticsTracker,
                        )
                    }
                    IconKind.Bookshelf -> {
                        showBookshelf(
                            favoriteBooks,
                            bookshelfBooks,
                            { book ->
                                openBookshelfItem(bookshelfToggleState, appLaunchPreferences, previousRouteState, routeState, chatRepository, bookshelfBooks, favoriteBooks, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfStore, playbackSpeedState, audioApi, pendingEpisodeState, pendingActionState, adManager, playQuota, book)
                            },
                            { book -> removeFavorite(favoriteBooks, bookshelfStore, book) },
                            { book -> removeHistory(bookshelfBooks, bookshelfStore, book) },
                            { flag -> setBookshelfToggle(bookshelfToggleState, flag) },
                            { backFromBookshelf(routeState) },
                            analyticsTracker,
                        )
                    }
                    IconKind.Welfare -> {
                        // The welfare tab draws nothing itself. It only switches to the welfare
                        // route once per entry into this tab.
                        LaunchedEffect(Unit) {
                            enterWelfare(routeState)
                        }
                    }
                    IconKind.ChuanShu -> {
                        ChuanShuScreen(
                            if (readAdCooldown(adCooldownState) > 0) "冷却中...（" + readAdCooldown(adCooldownState) + "秒）" else "看广告加速",
                            readAdCooldown(adCooldownState) == 0,
                            { watchChuanShuAd(adManager, adCooldownState, adRewardState, chuanShuAdDialogState) },
                        )
                    }
                    IconKind.Settings -> {
                        // The Settings tab and the Settings2 route share one screen but route
                        // their actions through different handlers.
                        settingsScreen({ first, second -> handleSettingsAction(routeState, first, second) })
                    }
                }
            }
            // leaveWelfare gets the tab to return to and the gate trigger, so the Main route can
            // restore that tab and reload the gate.
            NavRoute.Welfare -> MomentScreen(adManager, { leaveWelfare(welfareReturnTab, routeState, tabState, gateTriggerState) })
            is NavRoute.CategoryList -> {
                CategoryListScreen(
                    audioApi,
                    screen.title,
                    screen.slug,
                    { backFromCategoryList(routeState) },
                    { book -> openCategoryBook(routeState, book) },
                )
            }
            is NavRoute.WelfareDetail -> {
                // The book is taken from this route instance before the callbacks are built. The
                // lambdas therefore act on the book this screen was opened with.
                val welfareBook = screen.book
                CrawlerAudioBookDetail(
                    welfareBook,
                    { backFromWelfareDetail(routeState) },
                    { book, chapters, index, label ->
                        playWelfareChapter(chatRepository, welfareBook, audioPlayer, returnRouteState, routeState, nowPlayingBookState, isPlayingState, playbackMetaState, book, chapters, index, label)
                    },
                    { openWelfareBook(welfareBook, appLaunchPreferences, previousRouteState, routeState) },
                )
            }
            is NavRoute.Detail -> {
                val isAudio = screen.type == "audio"
                val detailBook = screen.book
                // There are three cases. An audio entry with a non-blank sourceUrl uses the
                // crawler detail and needs no id fetch. Any other audio entry loads by id. Every
                // non-"audio" type, compared case-sensitively, falls through to the text book
                // detail.
                if (isAudio && detailBook != null && !detailBook.sourceUrl.isNullOrBlank()) {
                    CrawlerAudioBookDetail(
                        detailBook,
                        { backFromCrawlerDetail(routeState) },
                        onChapterClick = { book, chapters, index ->
                            playCrawlerChapter(screen, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, chatRepository, routeState, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, playbackSpeedState, book, chapters, index)
                        },
                    )
                } else if (isAudio) {
                    AudioBookDetail(
                        audioApi,
                        screen.id,
                        favoriteBooks.any { item -> item.id == screen.id },
                        { backFromAudioDetail(routeState) },
                        { book -> toggleAudioFavorite(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                        { book, episode ->
                            loadAudioEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingEpisodeIdState, pendingActionState, playConfirmState, playQuota, chatRepository, audioPlayer, audioApi, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, routeState, adManager, book, episode)
                        },
                        { book, episode ->
                            playAudioEpisode(screen, pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book, episode)
                        },
                    )
                } else {
                    BookDetailScreen(
                        audioApi,
                        screen.id,
                        screen.book,
                        favoriteBooks.any { item -> item.id == screen.id },
                        { backFromBookDetail(routeState) },
                        { book -> toggleBookFavorite(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                        { book, episode ->
                            openBookEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingActionState, playConfirmState, playQuota, bookshelfBooks, bookshelfStore, favoriteBooks, previousRouteState, routeState, adManager, chatRepository, book, episode)
                        },
                        { book, episode ->
                            playBookEpisode(screen, pendingBookState, pendingEpisodeState, pendingChaptersState, pendingIndexState, pendingActionState, playConfirmState, adManager, routeState, audioPlayer, chatRepository, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, nowPlayingChaptersState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, audioApi, playbackSpeedState, book, episode)
                        },
                        { book, episode ->
                            loadBookEpisode(screen, pendingBookState, pendingEpisodeState, pendingIndexState, pendingEpisodeIdState, pendingActionState, playConfirmState, playQuota, chatRepository, audioPlayer, audioApi, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, routeState, adManager, book, episode)
                        },
                        { book -> openBookDialog(bookDialogState, book) },
                    )
                }
            }
            NavRoute.Search -> {
                searchScreen(
                    audioApi,
                    { backFromSearch(routeState) },
                    { book -> openSearchResult(routeState, book) },
                )
            }
            NavRoute.Playback -> {
                val currentBook = readNowPlayingBook(nowPlayingBookState)
                // Reaching the playback route with nothing loaded shows a placeholder instead of a
                // player, because PlaybackScreen needs a non-null book.
                if (currentBook == null) {
                    EmptyState("还没有正在播放的内容")
                } else {
                    PlaybackScreen(
                        currentBook,
                        readNowPlayingEpisode(nowPlayingEpisodeState),
                        readNowPlayingChapters(nowPlayingChaptersState),
                        readIsPlaying(isPlayingState),
                        readPlaybackLabel(playbackLabelState),
                        favoriteBooks.any { item -> item.id == currentBook.id },
                        readPlaybackSpeed(playbackSpeedState),
                        audioPlayer,
                        { closePlayback(audioPlayer, bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, routeState) },
                        { openPlaybackChat(currentBook, routeState) },
                        {
                            togglePlayback(audioPlayer, currentBook, playbackMetaState, isPlayingState, bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, nowPlayingChaptersState, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, chatRepository, routeState, pendingSourceState, playbackLabelState, playbackSpeedState, pendingEpisodeState, pendingActionState, adManager, audioApi)
                        },
                        { speed -> changePlaybackSpeed(audioPlayer, playbackSpeedState, speed) },
                        { episode ->
                            playPlaybackEpisode(currentBook, nowPlayingChaptersState, pendingBookState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingIndexState, pendingPlayModeState, playConfirmState, audioPlayer, chatRepository, routeState, pendingSourceState, nowPlayingBookState, nowPlayingEpisodeState, isPlayingState, playbackMetaState, playbackLabelState, bookshelfBooks, bookshelfStore, favoriteBooks, playbackSpeedState, pendingEpisodeState, pendingActionState, adManager, audioApi, episode)
                        },
                        { togglePlaybackFavorite(favoriteBooks, currentBook, audioPlayer, bookshelfStore, analyticsTracker, nowPlayingEpisodeState) },
                        { position, duration -> savePlaybackProgress(bookshelfBooks, bookshelfStore, favoriteBooks, nowPlayingBookState, nowPlayingEpisodeState, playbackPositionState, position, duration) },
                    )
                }
            }
            is NavRoute.WelfareReaderScreen -> {
                val book = screen.book
                renderBookstoreWelfareReader(
                    book.sourceUrl ?: "",
                    book.title,
                    book.coverUrl ?: "",
                    { backFromWelfareReader(previousRouteState, routeState) },
                )
            }
            NavRoute.Listen -> {
                ListenScreen(
                    { backFromListen(returnRouteState, routeState) },
                    { book, episode, index -> playListenItem(bookshelfBooks, bookshelfStore, favoriteBooks, returnRouteState, previousRouteState, routeState, book, episode, index) },
                )
            }
            is NavRoute.Reader -> {
                // This is keyed on the book id only. Switching episodes inside the same book does
                // not record history again, but leaving the reader and reopening it does.
                LaunchedEffect(screen.book.id) {
                    recordReaderHistory(bookshelfBooks, favoriteBooks, bookshelfStore, screen)
                }
                ReaderScreen(
                    audioApi,
                    screen.book,
                    screen.episodeId,
                    { backFromReader(previousRouteState, routeState) },
                    { item -> playReaderAudio(audioPlayer, nowPlayingBookState, isPlayingState, playbackMetaState, item) },
                    favoriteBooks.any { item -> item.id == screen.book.id },
                    { book -> toggleReaderFavorite(favoriteBooks, bookshelfStore, analyticsTracker, book) },
                )
            }
            is NavRoute.CharacterChat -> {
                renderCharacterChatScreen(
                    screen.book,
                    { backFromCharacterChat(screen, routeState) },
                )
            }
            NavRoute.Settings2 -> {
                // This is the same screen as the Settings tab, with actions handled by
                // handleSettingsRouteAction instead.
                settingsScreen({ first, second -> handleSettingsRouteAction(routeState, first, second) })
            }
            is NavRoute.TextDetail -> {
                showTextDetail(
                    screen.title,
                    screen.content,
                    { backFromTextDetail(routeState) },
                )
            }
        }
        // Overlays are drawn after the route content, so the Box stacks them above it. The
        // draggable player appears only over the two reader routes.
        if (readRoute(routeState) is NavRoute.Reader || readRoute(routeState) is NavRoute.WelfareReaderScreen) {
            DraggableFloatingListenPlayer({ openListenFromReader(routeState, returnRouteState) })
        }
        // The bookstore player appears only on the Bookstore tab of Main. Its visibility also
        // depends on bookstorePlayerState, which the bookstore screen sets through
        // showBookstorePlayer.
        if (readRoute(routeState) == NavRoute.Main && readTab(tabState) == IconKind.Bookstore) {
            BookstoreFloatingListenPlayer(
                isBookstorePlayerShown(bookstorePlayerState),
                { hideBookstorePlayer(bookstorePlayerState) },
                { openListenFromBookstore(returnRouteState, routeState) },
            )
        }
        // 阅读页广告解锁：弹窗打开时显示弹窗，否则显示入口按钮
        if (isReaderAdDialogShown(readerAdDialogState)) {
            ReaderAdUnlockDialog(
                adManager,
                { closeReaderAdDialog(readerAdDialogState) },
                { confirmReaderAd(readerAdDialogState) },
            )
        }
        // The unlock dialog and its entry button are mutually exclusive. Neither check looks at
        // the route, so one of the two is drawn over every screen.
        if (!isReaderAdDialogShown(readerAdDialogState)) {
            ReaderAdUnlockFab({ openReaderAdDialog(readerAdDialogState) })
        }
        if (isChuanShuUpdateDialogShown(chuanShuUpdateDialogState)) {
            // Back press cannot close this dialog, but an outside tap still calls
            // onDismissRequest. Turning off the platform width and decor fitting lets the content
            // span the full width and draw behind the system bars.
            Dialog(onDismissRequest = { dismissChuanShuUpdateDialog(chuanShuUpdateDialogState) }, properties = DialogProperties(dismissOnBackPress = false, usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
                ChuanShuUpdateDialogContent(adManager, chuanShuUpdateDialogState, adCooldownState, adRewardState, chuanShuUpdateState, tabState, routeState)
            }
        }
        if (isChuanShuAdDialogShown(chuanShuAdDialogState)) {
            // Default dialog properties apply here, so both back press and an outside tap dismiss
            // this dialog.
            Dialog(onDismissRequest = { dismissChuanShuAdDialog(chuanShuAdDialogState) }) {
                ChuanShuAdDialogContent(chuanShuAdDialogState)
            }
        }
        val dialogBook = readBookDialog(bookDialogState)
        // This dialog is open exactly while a book is stored in bookDialogState. openBookDialog on
        // the text detail screen fills it.
        if (dialogBook != null) {
            // Back press is ignored, while an outside tap still calls dismissBookDialog.
            Dialog(onDismissRequest = { dismissBookDialog(bookDialogState) }, properties = DialogProperties(dismissOnBackPress = false)) {
                BookDialogContent(dialogBook, adManager, bookDialogState, adCooldownState, adRewardState, routeState)
            }
        }
        if (isPlayConfirmShown(playConfirmState)) {
            // The confirm dialog receives all pending-play state, because confirming has to finish
            // whichever play or open action set playConfirmState. Back press is ignored, while an
            // outside tap still calls dismissPlayConfirm.
            Dialog(onDismissRequest = { dismissPlayConfirm(playConfirmState) }, properties = DialogProperties(dismissOnBackPress = false)) {
                PlayConfirmDialogContent(pendingActionState, bookshelfStore, adManager, chatRepository, audioApi, audioPlayer, adCooldownState, pendingPlayModeState, playConfirmState, adRewardState, playQuota, pendingBookState, pendingEpisodeState, pendingIndexState, bookshelfBooks, favoriteBooks, previousRouteState, routeState, pendingEpisodeIdState, nowPlayingBookState, isPlayingState, playbackMetaState, returnRouteState, pendingDetailState, pendingDetailIndexState, pendingChaptersState, pendingSourceState, nowPlayingEpisodeState, nowPlayingChaptersState, playbackLabelState, playbackSpeedState)
            }
        }
    }
    return Unit
}
