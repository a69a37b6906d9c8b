import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.AudioApi
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
    ChapterContent.openReading(request.bookId, request.chapterTitle, request.chapterIndex, request.sourceUrl, request.startOffset)
}

fun getRequestId(requestId: MutableState<Int>): Int = requestId.value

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
    // Progress is never saved without both a current book and an episode.
    val currentAudioBook = currentBook.value ?: return
    val episode = currentEpisode.value ?: return
    val now = now()
    // Saves are throttled to one every 3 seconds unless forced
    if (!forceSave && now - lastSaveMs.value < 3000L) return
    // The timestamp moves before saving, e.g. last save at 10000 ms, a call at 12500 is skipped
    // and a call at 13000 saves.
    lastSaveMs.value = now
    val bookWithProgress = withEpisodeProgress(bookshelf, currentAudioBook, episode, positionMs, durationMs)
    addBookToFront(books, bookWithProgress)
    store.saveRecentBooks(books)
    // As with playback, the shelf copy is only updated when the book is already favorited.
    val indexAudio = bookshelf.indexOfFirst { it.id == currentAudioBook.id }
    if (indexAudio >= 0) {
        val old = bookshelf[indexAudio]
        bookshelf[indexAudio] = old.copy(
            lastEpisodeTitle = bookWithProgress.lastEpisodeTitle,
            lastListenedAtMillis = bookWithProgress.lastListenedAtMillis,
            lastEpisodeId = bookWithProgress.lastEpisodeId,
            lastEpisodeSourcePageUrl = bookWithProgress.lastEpisodeSourcePageUrl,
            lastPlaybackPositionMs = bookWithProgress.lastPlaybackPositionMs,
            lastPlaybackDurationMs = bookWithProgress.lastPlaybackDurationMs
        )
        store.saveBookshelf(bookshelf)
    }
}

fun setMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun openBookDetail(
    scope: CoroutineScope,
    api: AudioApi,
    books: SnapshotStateList<BookSummary>,
    bookshelf: SnapshotStateList<BookSummary>,
    route: MutableState<NavRoute>,
    previousRoute: MutableState<NavRoute>,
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
            val episode = findEpisode(detail.episodes, resumeEpisodeKey(books, bookshelf, book))
            playAudioBook(
                route, previousRoute, requestId, currentBook, currentEpisode, currentChapters, adManager, error,
                player, scope, visible, isPlaying, speed, lastSaveMs, unlockDialogVisible, membershipDialogVisible,
                pendingEpisode, books, store, bookshelf, api, statusText, book.copy(type = "audio"), episode,
                focusPlayer = false
            )
        } else {
            openReadingBook(
                route, previousRoute, currentBook, currentEpisode, currentChapters, chapterIndex, books, store,
                bookshelf, readerBook, error, adManager, scope, book.copy(type = "reading"),
                focusReader = false
            )
        }
    }
}

fun toggleStatus(route: MutableState<NavRoute>, previousRoute: MutableState<NavRoute>) {
    // When already on Listen, the back target becomes Main so going back never returns to Listen
    // itself.
    val nextRoute = if (route.value == NavRoute.Listen) NavRoute.Main else route.value
    previousRoute.value = nextRoute
    route.value = NavRoute.Listen
}

fun getStatusText(sleepStatus: MutableState<String?>): String? = sleepStatus.value

fun setStatusText(sleepStatus: MutableState<String?>, value: String?) {
    sleepStatus.value = value
}

fun playExternalEpisode(
    player: AudioPlayer,
    scope: CoroutineScope,
    route: MutableState<NavRoute>,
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
    // An out-of-range index returns before any state is touched, so the current playback keeps
    // going.
    val extraEpisode = expanded.getOrNull(episode) ?: return
    if (focusPlayer) {
        route.value = NavRoute.Playback
    }

    // Bumping the counter before the launch lets any later playback call make this one's result
    // stale, so its resolution is dropped at the check after it.
    requestId.value++
    val requestIndex = requestId.value
    // Reading and the old audio are stopped, and the player is hidden, before the async resolve,
    // so the previous episode never stays playing under the new title.
    ChapterContent.stopReading()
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
            // Missing URLs are passed as empty strings rather than null.
            resolveEpisodeMedia(extraEpisode.sourcePageUrl ?: "", summary.sourceUrl ?: "")
        }
        val failure = result.exceptionOrNull()
        if (failure != null) {
            println(
                "[Playback] external banner resolve failed source=" + summary.sourceUrl +
                    " episode=" + extraEpisode.sourcePageUrl + " error=" + failure.message
            )
        }
        // A thrown resolve is only logged here; it still yields null and ends in the error branch
        // below.
        val resolved = result.getOrNull()
        // A newer playback request has replaced this one
        if (requestIndex != requestId.value) return@launch

        if (resolved != null && !resolved.url.isBlank()) {
            player.setNowPlaying(summary.title, extraEpisode.title, summary.coverUrl)
            player.prepare(resolved.url, resolved.headers)
            player.setSpeed(speed.value)
            isPlaying.value = true
            visible.value = true
            error.value = null

            val positionMs = savedPositionMs(books, bookshelf, summary, extraEpisode)
            // Seeking happens only for a positive saved position; with no saved record playback
            // starts from zero.
            if (positionMs > 0L) {
                player.seekTo(positionMs)
            }

            val updatedSummary = useFlowPauseWithValue(
                bookshelf,
                audioSummary,
                extraEpisode,
                positionMs,
                player.durationMs()
            )

            currentBook.value = updatedSummary
            addRecentBook(books, updatedSummary)
            store.saveRecentBooks(books)
            // Only books already on the shelf get updated, and only their progress fields are
            // copied, so addedAtMillis and type stay as they were.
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
                store.saveBookshelf(bookshelf)
            }
        } else {
            player.stop()
            isPlaying.value = false
            visible.value = false
            error.value = "该外部章节暂时无法解析音频，请稍后重试或选择其他章节"
        }
    }
}

fun markPlaying(route: MutableState<NavRoute>) {
    route.value = NavRoute.Playback
}

fun toggleFavorite(
    bookshelf: SnapshotStateList<BookSummary>,
    store: BookshelfStore,
    analytics: Analytics,
    summary: BookSummary
) {
    // Removal drops every entry with this id, so duplicates also go.
    val wasFavorite = bookshelf.any { it.id == summary.id }
    if (wasFavorite) {
        bookshelf.removeAll { it.id == summary.id }
    } else {
        val addedAt = now()
        // A missing or blank type defaults to "reading".
        val type = summary.type?.takeIf { !it.isBlank() } ?: "reading"
        // New favorites go to the front of the shelf.
        bookshelf.add(0, summary.copy(addedAtMillis = addedAt, type = type))
    }

    store.saveBookshelf(bookshelf)
    analytics.track(
        EventType.NOVEL_FAVORITE,
        PageSource.BOOKSHELF,
        if (wasFavorite) "取消收藏" else "收藏",
        summary.title
    )
}

fun getPlaybackPosition(books: SnapshotStateList<BookSummary>, bookshelf: SnapshotStateList<BookSummary>, summary: BookSummary, episode: Episode): Long {
    // A negative stored position is clamped to 0, and no matching record gives 0.
    return findResumableBook(books, bookshelf, summary, episode)?.lastPlaybackPositionMs?.coerceAtLeast(0L) ?: 0L
}

fun getDialogState(setNavRoute: MutableState<FlashPackConfig>): FlashPackConfig = setNavRoute.value
