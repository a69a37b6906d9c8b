package unnamed

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The floating player card, the purchase success card,
// and the small state accessors and navigation helpers used by the scaffold.

fun onPlayerStateSync(bookshelf: SnapshotStateList<*>, tagStore: BookshelfStore, records: SnapshotStateList<*>, current: MutableState<*>, showPlayer: MutableState<*>, isPlaying: MutableState<*>, position: Long, duration: Long) = syncPlayerState(bookshelf, tagStore, records, current, showPlayer, isPlaying, position, duration)

fun readEpisode(state: MutableState<Episode?>): Episode? = state.value

fun openSummary(state: MutableState<BookSummary?>, summary: BookSummary) {
    setSummary(state, summary)
}

fun dismissPanel(state: MutableState<Boolean>) {
    // Closing a panel is the same as setting its flag to false.
    setVisible(state, false)
}

fun isPanelOpen(state: MutableState<Boolean>): Boolean = state.value

@Composable
fun FloatingPlayer(summary: BookSummary?, episode: Episode?, player: AudioPlayer, isPlaying: Boolean, onOpen: () -> Unit, onToggle: () -> Unit) {
    // Nothing is drawn without a summary, and no transition is created in that case.
    if (summary == null) return
    // The transition keeps running whether or not audio plays; one linear turn takes 8000 ms (45
    // degrees a second) and restarts at 0 after 360.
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
            // Falls back to the book title when no episode is selected.
            Text(episode?.title ?: summary.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Position and duration are read from the player directly, not passed in as state like
            // isPlaying.
            Text("${formatDuration(player.currentPosition)} / ${formatDuration(player.duration)}", color = Color(0xFF6F6F6F), fontSize = 12.sp)
        }
        IconButton(onClick = { onToggle() }) {
            Text(if (isPlaying) "Ⅱ" else "▶", color = Color(0xFF222222), fontSize = 24.sp)
        }
        IconButton(onClick = {}) {
            closeIcon()
        }
    }
}

fun exitAdLoop(loop: AdLoopState, flag: AdRewardFlag, onDone: () -> Unit) {
    // Reports the loop as stopped early at its current step and passes onDone along with that
    // report.
    logAdLoop(flag, loop, onDone, "第 ${loop.step} 支中途退出，结束循环")
}

@Composable
fun countdownContent(state: MutableState<Long>, scope: RowScope) = countdownLabel(state, scope)

fun writeEpisode(state: MutableState<Episode?>, episode: Episode?) {
    state.value = episode
}

fun openHome(state: MutableState<PageState>) {
    // Always goes to the home page, whatever page is current.
    navigateTo(state, PageState.Home)
}

@Composable
fun PurchaseSuccessCard(showBookmark: MutableState<Boolean>) {
    // Fixed 260 dp width, so long text wraps inside the card instead of widening it.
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

fun launchReaderProgress(scope: CoroutineScope, current: BookSummary?, player: AudioPlayer, summaryState: MutableState<*>, episodeState: MutableState<*>, listState: MutableState<*>, loadingState: MutableState<*>, playingState: MutableState<*>, book: BookSummary, episodes: List<*>, index: Int, source: String) {
    // Returns at once; the progress load runs in the given scope and is cancelled with it.
    scope.launch {
        loadReaderProgress(book, episodes, index, source, current, player, summaryState, episodeState, listState, loadingState, playingState)
    }
}

fun isDownloading(state: MutableState<Boolean>): Boolean = state.value

fun sameSummaryCallback(current: BookSummary, summary: BookSummary): Boolean = isSameSummary(current, summary)

fun setPlayingFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The order matters: the cover URL is cached first, then the page state is set to the welfare
 * detail for this summary, and only then does the reader open.
 */
fun openWelfareReader(summary: BookSummary, preferences: LaunchPreferences, page: MutableState<PageState>, welfareReader: MutableState<PageState>) {
    cacheCoverUrl(preferences, summary)
    setPlayStateValue(page, PageState.WelfareDetail(summary))
    // The reader always receives a copy marked type "reading" and sellType "welfare", whatever the
    // summary carried; the detail page keeps the unchanged summary.
    navigateTo(welfareReader, PageState.WelfareReaderScreen(summary.copy(type = "reading", sellType = "welfare")))
}

fun openReaderFor(selection: MutableState<BookSummary?>, item: BookSummary) {
    // A missing or blank type opens as a reading book.
    val type = item.type?.takeUnless { it.isBlank() } ?: "reading"
    // Only the type is replaced; every other field of the item is kept in the copy.
    setSummary(selection, item.copy(type = type))
}

fun setVisibleFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun isBookmarked(state: MutableState<Boolean>): Boolean = state.value
