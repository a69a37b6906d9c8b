package unnamed

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.backgroundImageUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AppScaffold() {
    val audioApi = remember { AudioApi() }
    // Because this is inside remember, the notification is attached once per player instance
    // rather than on every recomposition.
    val audioPlayer = remember { AudioPlayer().also { NotificationSetup.attach(it) } }
    val adManager = remember { AdManagerFactory.create() }
    val scope = rememberCoroutineScope()
    val bookshelfStore = remember { BookshelfStore() }
    val preferenceStore = remember { PreferenceStore() }
    val appNavigator = remember { AppNavigatorFactory.create() }

    val shelfItems = remember { mutableStateListOf<BookSummary>() }
    val storeItems = remember { mutableStateListOf<BookSummary>() }

    LaunchedEffect(bookshelfStore) {
        // Both lists are loaded off the main thread. The state lists are only replaced after
        // withContext returns.
        val (shelf, store) = withContext(Dispatchers.IO) {
            loadShelfItems(bookshelfStore, preferenceStore) to loadStoreItems(bookshelfStore, preferenceStore)
        }
        shelfItems.clear()
        shelfItems.addAll(shelf)
        storeItems.clear()
        storeItems.addAll(store)
    }

    val gateConfig = getGateConfig()
    val visibleTabs = remember(gateConfig.tabVisibility) {
        parseVisibleTabs(gateConfig.tabVisibility)
    }
    val mainTab = remember(gateConfig.mainTabIndex) {
        val allTabs = TabType.entries
        val idx = gateConfig.mainTabIndex
        // A negative or too-large index falls back to Bookstore.
        if (idx >= 0 && idx < allTabs.size) allTabs[idx] else TabType.Bookstore
    }
    // The key is not mainTab, so a later change of mainTab does not reset the tab the user has
    // already chosen.
    val currentTab = remember { mutableStateOf(mainTab) }

    val startupAdType = AdConfigReader.buildAdConfig().type()
    val pageState = remember {
        mutableStateOf<PageState>(
            when {
                // Being inside the pre-ad skip window takes priority, so the pre-ad page is
                // skipped even when the startup ad type is 3.
                AdConfigReader.isWithinPreAdSkipWindow() -> PageState.Main
                startupAdType == 3 -> PageState.PreAd
                else -> PageState.Main
            }
        )
    }

    val summary = remember { mutableStateOf<BookSummary?>(null) }
    val selectedEpisode = remember { mutableStateOf<Episode?>(null) }
    val episodes = remember { mutableStateOf(emptyList<Episode>()) }
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val playbackSource = remember { mutableStateOf<String?>(null) }
    val seekTrigger = remember { mutableStateOf(0) }
    val playbackRate = remember { mutableStateOf(1.0f) }
    val playCompletionCount = remember { mutableStateOf(0) }
    val adConfig = remember { mutableStateOf(AdConfigReader.buildAdConfig()) }
    remember { mutableStateOf(false) }
    val pendingPageState = remember { mutableStateOf<PageState>(PageState.Main) }
    val previousPage = remember { mutableStateOf<PageState>(PageState.Main) }
    val bottomBarHidden = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    val selectedShelfTab = remember { mutableStateOf(0) }
    val autoPlayNext = remember { mutableStateOf(false) }
    val showRedDot = remember { mutableStateOf(false) }

    // The red dot is only evaluated on these pages, shortly after they open
    LaunchedEffect(pageState.value) {
        // Leaving the page within the 300 ms cancels this effect, so the dot is never set for a
        // page that closed quickly.
        if (pageState.value is PageState.Player || pageState.value is PageState.Profile) {
            delay(300L)
            val counts = BadgeStore.counts()
            val settings = BadgeStore.settings()
            showRedDot.value = counts.total() > 0 && !settings.isMuted()
        } else {
            showRedDot.value = false
        }
    }

    val adChoice = remember { mutableStateOf<String?>(null) }
    val adCountdown = remember { mutableStateOf(false) }
    val adAvailable = remember { mutableStateOf(false) }
    val adLoading = remember { mutableStateOf(false) }
    val remoteConfigUrl = remember { mutableStateOf(getWelfareUrl()) }
    val remoteConfigState = remember {
        mutableStateOf(RemoteConfigParser.parseConfig(remoteConfigUrl.value))
    }

    // Polls once a second and re-parses the config when the value changes
    LaunchedEffect(Unit) {
        // The first check runs 1 s after start. The config is parsed again only when the returned
        // value differs.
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
    val imageList = RemoteConfigParser.getImageUrls(remoteConfigState.value)
    // The key is the URL list, so images are preloaded again only when the list contents change.
    LaunchedEffect(imageList) {
        ImagePreloader.preload(appCtx, RemoteConfigParser.getImageUrls(remoteConfigState.value))
    }

    val activeCountdown = remember { mutableStateOf<String?>(null) }
    val pausedCountdown = remember { mutableStateOf<String?>(null) }
    val fabVisible = remember { mutableStateOf(true) }
    val shouldHideFab = remember { mutableStateOf(true) }
    val showFeedbackDialog = remember { mutableStateOf(false) }
    val showWelfareDialog = remember { mutableStateOf(false) }
    val showAccountDialog = remember { mutableStateOf(false) }
    val accountDialogContent = remember { mutableStateOf<List<AccountBranch>>(emptyList()) }
    val rawDialogContent = remember { mutableStateOf(0) }
    val contentVisible = remember { mutableStateOf(0) }
    val splashVisible = remember { mutableStateOf(0) }
    val currentTimeState = remember { mutableStateOf(0L) }

    // Counts down by one per second while the value is positive
    LaunchedEffect(contentVisible.value) {
        if (contentVisible.value > 0) {
            delay(1000L)
            // Each decrement changes the key and restarts this effect. This produces one step per
            // second until the value reaches 0.
            contentVisible.value = contentVisible.value - 1
        }
    }

    LaunchedEffect(Unit) {
        runCatching {
            BackgroundImages.prefetch(AdConfigReader.buildAdConfig().backgroundImageUrls())
        }
    }

    LaunchedEffect(audioApi) {
        runCatching {
            withContext(Dispatchers.IO) {
                audioApi.warmUpBookstore()
            }
        }.onFailure {
            // A warm-up failure is only logged and does not affect startup.
            println("[BookstoreWarmup] failed=" + it.message)
        }
    }

    LaunchedEffect(Unit) {
        // Ads are initialized only when both appId and appKey are non-empty. A missing slot map
        // entry becomes an empty string. A failed fetch leaves ads uninitialized, but the page
        // still goes to Main.
        if (AdConfigReader.isWithinPreAdSkipWindow()) {
            runCatching { audioApi.fetchSystemInfo() }.onSuccess { response ->
                if (response.appId.isNotEmpty() && response.appKey.isNotEmpty()) {
                    adManager.initialize(
                        getAppContext(),
                        AdInitConfig(
                            response.appId,
                            response.appKey,
                            response.splashSlots.values.firstOrNull() ?: "",
                            response.rewardSlots.values.firstOrNull() ?: "",
                            response.interstitialSlots.values.firstOrNull() ?: "",
                        )
                    )
                }
            }
            splashVisible.value = adManager.buttonCooldown
            pageState.value = PageState.Main
            return@LaunchedEffect
        }
        // Waits for the ad config and re-reads it while it still shows the placeholder label without a slot
        var config = AdConfigReader.awaitAdConfig(4000L)
        var attempt = 1
        // This allows at most 30 re-reads 200 ms apart (about 6 s) after the initial wait of up to
        // 4 s. If neither exit condition is met, the last config read is used anyway. At least one
        // re-read always happens, even if the awaited config was already usable.
        while (attempt < 31) {
            delay(200L)
            config = AdConfigReader.buildAdConfig()
            if (config.label() != "看广告" || config.slotId().isNotEmpty()) break
            attempt++
        }
        adConfig.value = config
        if (config.type() == 3) {
            // The pre-ad is prepared in a separate coroutine, so the page state below is set
            // without waiting for preparation to finish.
            scope.launch { AdConfigReader.preparePreAd(config) }
        }
        // Only type 3 opens the pre-ad page. Every other type, including unknown ones, goes to
        // Main.
        pageState.value = when (config.type()) {
            2 -> PageState.Main
            3 -> PageState.PreAd
            else -> PageState.Main
        }
    }

    DisposableEffect(audioPlayer) {
        bindPlayerCallbacks(
            audioPlayer, playCompletionCount, scope, selectedEpisode, audioApi, summary, playbackRate,
            playbackSource,
        )
    }

    val accountKey = remember { mutableStateOf(AccountStore.currentAccount()) }
    // The current account is read again on each return to Main.
    LaunchedEffect(pageState.value) {
        if (pageState.value is PageState.Main) {
            accountKey.value = AccountStore.currentAccount()
        }
    }

    DisposableEffect(pageState.value) {
        trackPageTransition(pageState, pendingPageState, previousPage)
    }

    DisposableEffect(Unit) {
        observeShelfChanges(shelfItems, bookshelfStore, preferenceStore)
    }

    // This lets the long-lived observer read the current page without restarting its effect on
    // each page change.
    val latestPage = rememberUpdatedState(pageState.value)
    rememberUpdatedState(previousPage.value)
    DisposableEffect(Unit) {
        observePlaybackLifecycle(
            scope, audioPlayer, latestPage, summary, loading, loadingMore, pendingPageState, pageState,
        )
    }

    // This reloads both lists each time the page returns to Main. When the initial page is Main,
    // it also runs at startup alongside the load above.
    LaunchedEffect(pageState.value) {
        if (pageState.value is PageState.Main) {
            shelfItems.clear()
            shelfItems.addAll(loadShelfItems(bookshelfStore, preferenceStore))
            storeItems.clear()
            storeItems.addAll(loadStoreItems(bookshelfStore, preferenceStore))
        }
    }

    // Moves on to the episode after the selected one each time the counter changes
    LaunchedEffect(playCompletionCount.value) {
        // The counter starts at 0 and this effect also runs on first composition. This check stops
        // the app from auto-advancing at startup.
        if (playCompletionCount.value == 0) return@LaunchedEffect
        val book = summary.value ?: return@LaunchedEffect
        // If the selected episode is not in the list, indexOfFirst returns -1, so playback moves
        // to index 0. For example, a selected episode at index 2 gives nextIndex 3. After the last
        // episode, getOrNull returns null.
        val nextIndex = episodes.value.indexOfFirst { isSameEpisode(it, selectedEpisode.value) } + 1
        val nextEpisode = episodes.value.getOrNull(nextIndex)
        if (nextEpisode != null) {
            if (isEpisodeUnlocked(book, nextEpisode)) {
                playFromList(
                    activeCountdown, accountDialogContent, rawDialogContent, fabVisible, shouldHideFab,
                    showAccountDialog, autoPlayNext, audioPlayer, scope, pageState, seekTrigger, summary,
                    selectedEpisode, episodes, loading, loadingMore, playbackSource, storeItems, bookshelfStore,
                    shelfItems, playbackRate, book, episodes.value, nextIndex, false, false,
                )
            } else {
                unlockAndPlay(
                    activeCountdown, pausedCountdown, fabVisible, shouldHideFab, showFeedbackDialog,
                    autoPlayNext, adManager, pageState, audioPlayer, scope, seekTrigger, summary,
                    selectedEpisode, episodes, loading, loadingMore, playbackSource, storeItems, bookshelfStore,
                    shelfItems, audioApi, playbackRate, book, nextEpisode, false, false,
                )
            }
        } else {
            loading.value = false
            loadingMore.value = false
        }
    }

    Scaffold(
        bottomBar = {
            MainContent(
                pageState, currentTab, bottomBarHidden, audioPlayer, scope, bookshelfStore, audioApi, adManager,
                visibleTabs, pendingPageState, summary, selectedEpisode, loading, loadingMore, episodes,
                activeCountdown, accountDialogContent, rawDialogContent, fabVisible, shouldHideFab,
                showAccountDialog, autoPlayNext, seekTrigger, playbackSource, storeItems, shelfItems,
                playbackRate, pausedCountdown, showFeedbackDialog, adCountdown, adAvailable,
            )
        },
        containerColor = Color.White,
    ) { inner ->
        ScaffoldContent(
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
