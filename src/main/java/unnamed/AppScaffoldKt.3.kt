package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookDetail
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import com.priratra.chengziqipao.ResolvedMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun startPlaybackWithAd(
    adManager: AdManager,
    summary: MutableState<BookSummary?>,
    selectedEpisode: MutableState<Episode?>,
    audio: MutableState<Boolean>,
    needsRewardAd: MutableState<Boolean>,
    route: MutableState<NavRoute>,
    player: AudioPlayer,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>?>,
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
    val openPlayer = readFlag(audio)
    val needsAd = readRewardFlag(needsRewardAd)
    // The route changes before any ad is shown, so the playback screen opens whether or not the ad
    // finishes.
    if (openPlayer) {
        setRoute(route, NavRoute.Playback)
    }
    if (needsAd) {
        // Playback starts only from the ad callback. If the callback never fires, nothing is
        // loaded.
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
 * Books are matched by id alone, and the other fields are ignored.
 */
fun isSameBook2(first: BookSummary, second: BookSummary): Boolean = (second.id == first.id)

fun hideOverlay(overlay: MutableState<Boolean>) {
    setOverlayVisible(overlay, false)
}

fun setPlayState(state: MutableState<NavRoute>, route: NavRoute) {
    state.value = route
}

/**
 * String.hashCode can be negative or collide, so two different URLs may share a key. Equal URLs
 * always give the same key.
 */
fun welfareCoverKey(coverUrl: String) = "welfare_cover_${coverUrl.hashCode()}"

fun bindWelfareCover(flag: AdRewardFlag, progress: AdRewardProgress, onFinished: () -> Unit, placement: String) {
    logAdLoop(flag, progress, onFinished, placement)
}

fun loadAndPlay(
    player: AudioPlayer,
    book: BookSummary,
    episode: Episode?,
    scope: CoroutineScope,
    requestGeneration: MutableState<Int>,
    currentBook: MutableState<BookSummary?>,
    currentEpisode: MutableState<Episode?>,
    episodes: MutableState<List<Episode>?>,
    playerVisible: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    playbackError: MutableState<String?>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    audioApi: AudioApi,
    playbackSpeed: MutableState<Float>
) {
    // Bumping the counter makes any request still in flight stale. The new value is read back as
    // this request's token, and each later step compares against it.
    setStateInt(requestGeneration, getRetryCount(requestGeneration) + 1)
    val generation = getRetryCount(requestGeneration)
    ChapterContent.enableReaderSetting()
    // The player and UI state are reset before anything is fetched, so the old book's episodes,
    // error or ready flag never show next to the new book.
    player.stop()
    setSummary(currentBook, book)
    setEpisode(currentEpisode, episode)
    setSummaryList(episodes, emptyList())
    setVisible2(playerVisible, false)
    setFlag(playerReady, false)
    setMessage(playbackError, null)
    scope.launch {
        var bookDetail: BookDetail? = null
        var resolvedMedia: ResolvedMedia? = null
        var throwable: Throwable? = null
        try {
            bookDetail = if (book.type == "audio") audioApi.fetchAudioDetail(book.id) else audioApi.fetchBookDetail(book)
        } catch (e: Throwable) {
            // 详情加载失败时按无详情继续，错误不记录
        }
        // 只处理最新一次请求的结果
        if (generation != getRetryToken(requestGeneration)) return@launch
        if (bookDetail != null) {
            setEpisodeList(episodes, bookDetail?.episodes)
        }
        // With no episode chosen, the first episode of the loaded detail is played. If the detail
        // failed too, this is null, no media is fetched, and the error branch runs with no status
        // code.
        val playEpisode = episode ?: bookDetail?.episodes?.firstOrNull()
        setCurrentEpisode(currentEpisode, playEpisode)

        playEpisode?.let { target ->
            if (target.id > 0) {
                try {
                    resolvedMedia = audioApi.fetchMedia(target.id, true)
                } catch (e: Throwable) {
                    throwable = e
                }
            }
        }
        // The token is checked again because fetchMedia suspends, and a newer request may have
        // started meanwhile. Without this check, an older episode could overwrite the player.
        if (generation != getRetryToken(requestGeneration)) return@launch
        if (resolvedMedia != null) {
            player.setMetadata(book.title, playEpisode?.title.orEmpty(), book.coverUrl)
            resolvedMedia?.let { media -> player.setMedia(media.mediaUrl, media.headers) }
            player.setSpeed(readPlaybackSpeed(playbackSpeed))
            setVisibleFlag(playerReady, true)
            setPlayerVisible(playerVisible, true)
            val positionMs = computeDurationMs(recentBooks, bookshelf, book, playEpisode)
            // A stored position of 0 or less means playback starts from the beginning.
            if (positionMs > 0) player.seekTo(positionMs)
            val updated = resolveSummary(bookshelf, book, playEpisode, positionMs, player.durationMs())
            addRecentBook(recentBooks, updated)
            store.saveRecentBooks(recentBooks)
            // Only books already on the shelf are updated, and only their progress fields are
            // copied. Books not on the shelf are tracked in the recent list alone.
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
                store.saveBookshelf(bookshelf)
            }
        } else {
            player.stop()
            setVisibleFlag(playerReady, false)
            setPlayerVisible(playerVisible, false)
            val apiError = throwable as? PlaybackApiException
            val diagnosticId: String? = apiError?.diagnosticId?.let { str -> oq5.z1(str, 8) }
            val statusCode = (throwable as? PlaybackApiException)?.statusCode
            println(
                "[Playback] \u89e3\u6790\u5931\u8d25 bookId=${book.id} episodeId=${
                    playEpisode?.id
                } statusCode=$statusCode diagnosticId=$diagnosticId error=${throwable?.message}"
            )
            // Status codes are checked before the diagnostic id, so a 404 or 403 message never
            // includes the id. Only other failures with a non-blank id get it appended on a second
            // line.
            setErrorMessage(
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
    setToggled(state, visible)
}

fun showOverlay(overlay: MutableState<Boolean>) {
    setOverlayVisible(overlay, true)
}

fun getPlayState(state: MutableState<NavRoute>): NavRoute  = state.value
// 书籍封面：优先用真实封面，失败时显示封面感占位。
@Composable
fun BookCover(summary: BookSummary, modifier: Modifier = Modifier, circle: Boolean = false) {
    val shape = if (circle) CircleShape else RoundedCornerShape(8.dp)
    // 音频书和带 sourceId 的书使用音频基地址，其余使用默认基地址。
    val imageBase =
        if (summary.type == "audio" || !summary.sourceId.isNullOrBlank()) AppContextHolder.audioBaseUrl() else AppContextHolder.bookBaseUrl()
    // A blank or missing cover URL falls back to the server cover path when the id is positive.
    // For id 42 this gives "$imageBase/api/books/42/cover". With id 0 there is no image, and only
    // the placeholder shows.
    val coverUrl = summary.coverUrl?.takeIf { it.isNotBlank() }
        ?: if (summary.id > 0) "$imageBase/api/books/${summary.id}/cover" else null
    // The key covers id, source URL, cover URL and title. A change to any of them recreates
    // AsyncImage instead of leaving the previous book's image in a reused slot.
    val coverFingerprint =
        listOf(summary.id.toString(), summary.sourceUrl.orEmpty(), coverUrl.orEmpty(), summary.title).joinToString("|")
    // 用 Coil 从网络加载封面，占位封面垫在下面，加载失败时可见。
    Box(
        modifier = modifier.clip(shape),
        contentAlignment = Alignment.TopStart
    ) {
        ImagePlaceholder(summary.title, Modifier.fillMaxSize(), circle)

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

fun startRewardedAdLoopRef(
    flag: AdRewardFlag,
    progress: AdRewardProgress,
    count: Int,
    adManager: AdManager,
    placement: String,
    scope: CoroutineScope,
    onFinished: () -> Unit,
    delayMs: Long,
    intervalMs: Long,
    timeoutMs: Long
) {
    startRewardedAdLoop(flag, progress, count, adManager, placement, scope, onFinished, delayMs, intervalMs, timeoutMs)
}

fun updateTextStateRef(state: MutableState<String?>, first: String, second: String) {
    updateTextState(state, first, second)
}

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
    episodes: MutableState<List<Episode>?>,
    playerVisible: MutableState<Boolean>,
    playerReady: MutableState<Boolean>,
    state: MutableState<String?>,
    resumeRequested: MutableState<Boolean>,
    recentBooks: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    bookshelf: SnapshotStateList<BookSummary>,
    autoAdvance: MutableState<Boolean>
) {
    val book = readSummary(summary) ?: return
    val books = getSummaries(audio)
    val index = getIntValue2(episodeIndex)
    val flag = readFlag(audio2)
    val needsAd = readRewardFlag(needsRewardAd)
    // Unlike startPlaybackWithAd, this never changes the route.
    if (needsAd) {
        adManager.showRewardedAd("REWARDED_LISTEN") {
            playRewardedEpisode(
                book, books, index, flag, needsRewardAd, player, scope, requestGeneration, currentBook,
                currentEpisode, episodes, playerVisible, playerReady, state, resumeRequested, recentBooks, store,
                bookshelf, autoAdvance)
        }
    } else {
        playExternalEpisode(
            player, scope, requestGeneration, currentBook, currentEpisode, episodes, playerVisible, playerReady,
            state, resumeRequested, recentBooks, store, bookshelf, autoAdvance, book, books, index, flag)
    }

}

fun navigateHome(state: MutableState<NavRoute>) {
    setRoute(state, NavRoute.Home)
}

fun clearOverlay(overlay: MutableState<Boolean>) {
    setVisibleState(overlay, false)
}

fun setPlayStateValue(state: MutableState<NavRoute>, route: NavRoute)  {
    state.value = route
}

fun toggleFavoriteRef(
    bookshelf: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    tracker: AnalyticsTracker,
    book: BookSummary
) {
    toggleFavorite(bookshelf, store, tracker, book)
}

fun isSameBookRef(first: BookSummary, second: BookSummary): Boolean {
    return isSameBook(first, second)
}
