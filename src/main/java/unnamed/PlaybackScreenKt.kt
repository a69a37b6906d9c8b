/*
 * Renders a Compose audiobook playback screen with a cover, titles, a tool row, a progress slider,
 * time labels, transport controls and an episode directory bottom sheet. PlaybackScreen reads
 * position and duration from the AudioPlayer about once a second into local state and passes them
 * out through onProgress. The slider and the 15-second jump buttons call player.seekTo directly,
 * while play/pause, speed, bookshelf and episode changes go to caller callbacks. Both the screen
 * and the sheet find the current episode with isSameEpisode. Most sizes shrink when the available
 * height is under 850 dp.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.BookmarkAdd
import androidx.compose.material.icons.rounded.FastForward
import androidx.compose.material.icons.rounded.LibraryBooks
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode

/**
 * Modal sheet listing every episode, with a sort-order toggle and three overlaid buttons that
 * scroll the list to the top, the bottom or the current episode; it only reports a tap through
 * onEpisodeSelected and leaves closing to the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EpisodeDirectorySheet(
    list: List<Episode>,
    episode: Episode?,
    onDismiss: () -> Unit,
    onEpisodeSelected: (Episode) -> Unit,
) {
    // This state lives only while the sheet is composed, and PlaybackScreen drops the sheet when
    // it is hidden, so every reopen starts in ascending order.
    var ascending by remember { mutableStateOf(true) }
    // All indices below refer to displayList, so the current-episode jump follows the chosen
    // order; with 10 episodes, ascending index 2 becomes index 7 when reversed.
    val displayList = if (ascending) list else list.reversed()
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // When nothing matches (a null episode, or no shared positive id or non-blank URL),
    // indexOfFirst gives -1 and this clamps it to 0, so the current-episode jump scrolls to the
    // top instead of to an invalid index.
    val currentIndex = displayList.indexOfFirst { it.isSameEpisode(episode) }.coerceAtLeast(0)
    // Skipping the partial state makes the sheet open straight to full expansion.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = shape,
        containerColor = Color.White,
        dragHandle = null,
    ) {
        // The height is held between 440 and 680 dp, and the Box lets the jump-button column sit
        // on top of the list.
        Box(Modifier.fillMaxWidth().heightIn(min = 440.dp, max = 680.dp)) {
            Column(Modifier.fillMaxSize()) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses list.size, so the count is the same in either order.
                    Text("共${list.size}集", color = Color(0xFF888888), fontSize = 18.sp)
                    Spacer(Modifier.weight(1f))
                    Row(
                        Modifier
                            .clickable { ascending = !ascending }
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Rounded.SwapVert, null, tint = Color(0xFF888888))
                        Spacer(Modifier.width(4.dp))
                        Text(if (ascending) "正序" else "倒序", color = Color(0xFF777777), fontSize = 17.sp)
                    }
                    Icon(Icons.Rounded.LibraryBooks, null, tint = Color(0xFF888888))
                    Spacer(Modifier.width(5.dp))
                    Text("选集", color = Color(0xFF777777), fontSize = 17.sp)
                }
                HorizontalDivider(color = Color(0xFFEAEAEA))
                // The 72 dp end padding equals the 58 dp jump buttons plus their 14 dp end
                // padding, which keeps row text out from under the buttons.
                LazyColumn(Modifier.fillMaxSize().padding(end = 72.dp), state = listState) {
                    // Lazy list keys must be unique, and ids may repeat or be non-positive, so the
                    // index prefix keeps keys distinct; because it is included, every key changes
                    // when the order is flipped.
                    itemsIndexed(
                        displayList,
                        key = { index, item -> "${index}_${item.id}_${item.sourcePageUrl ?: ""}_${item.title}" },
                    ) { _, item ->
                        Text(
                            item.title,
                            Modifier
                                .fillMaxWidth()
                                .clickable { onEpisodeSelected(item) }
                                .padding(horizontal = 20.dp, vertical = 14.dp),
                            color = if (item.isSameEpisode(episode)) Color(0xFFC0392B) else Color(0xFF555555),
                            fontSize = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            // Overlaid at the right edge, vertically centred over the list.
            Column(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                SheetJumpButton(Icons.Rounded.ArrowUpward, "顶部") {
                    coroutineScope.launch { listState.animateScrollToItem(0) }
                }
                SheetJumpButton(Icons.Rounded.ArrowDownward, "底部") {
                    // For an empty list lastIndex is -1, so it is clamped to 0.
                    coroutineScope.launch { listState.animateScrollToItem(displayList.lastIndex.coerceAtLeast(0)) }
                }
                SheetJumpButton(Icons.Rounded.FastForward, "当前") {
                    // Uses the currentIndex computed at the last composition, which already
                    // reflects the current sort order.
                    coroutineScope.launch { listState.animateScrollToItem(currentIndex) }
                }
            }
        }
    }
}

/**
 * Main player screen; it keeps only the polled position and duration and the sheet's visibility as
 * local state, and everything else comes from parameters.
 */
@Composable
fun PlaybackScreen(
    summary: BookSummary,
    episode: Episode?,
    list: List<Episode>,
    isPlaying: Boolean,
    errorMessage: String?,
    inBookshelf: Boolean,
    speed: Float,
    player: AudioPlayer,
    onNavigationClick: () -> Unit,
    onActionClick: () -> Unit,
    onPlayPause: () -> Unit,
    onSpeedChange: (Float) -> Unit,
    onEpisodeSelected: (Episode) -> Unit,
    onToggleBookshelf: () -> Unit,
    onProgress: (Long, Long) -> Unit = { _, _ -> },
) {
    // These mirror the player's values; the polling loop refreshes them, and a slider drag also
    // writes positionMs so the time label moves before the next poll.
    var positionMs by remember { mutableLongStateOf(0L) }
    var durationMs by remember { mutableLongStateOf(0L) }
    var showEpisodeSheet by remember { mutableStateOf(false) }
    // Polls the player once per second while the screen is shown
    LaunchedEffect(summary.id, episode?.id, episode?.sourcePageUrl, isPlaying) {
        // The effect restarts whenever the book, the episode or the playing flag changes, so the
        // first read after a switch happens immediately. The loop ends only when those keys change
        // or the screen leaves composition, which cancels the coroutine at delay. onProgress fires
        // on each tick even while paused.
        while (true) {
            positionMs = player.currentPosition
            durationMs = player.duration
            onProgress(positionMs, durationMs)
            delay(1000L)
        }
    }
    // With no match this is -1, so previous does nothing (getOrNull(-2) is null) and next selects
    // the first entry.
    val currentIndex = list.indexOfFirst { it.isSameEpisode(episode) }
    val modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    BoxWithConstraints(modifier) {
        // For example, a 780 dp tall screen is compact, which gives a 220 dp cover with 6 dp below
        // it instead of 340 dp with 48 dp.
        val compact = maxHeight < 850.dp
        val coverHeight = if (compact) 220.dp else 340.dp
        val coverSpacing = if (compact) 6.dp else 48.dp
        Column(Modifier.fillMaxSize().padding(horizontal = 24.dp), verticalArrangement = Arrangement.Top) {
            PlayerHeader(onNavigationClick, onActionClick)
            Spacer(Modifier.height(if (compact) 2.dp else 44.dp))
            // The height is fixed and aspectRatio(1f) takes the width from it, so the cover is
            // always square.
            BookCover(
                summary,
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .height(coverHeight)
                    .aspectRatio(1f),
            )
            Spacer(Modifier.height(coverSpacing))
            // With no episode, the book title is shown in the title line.
            val title = episode?.title ?: summary.title
            Text(
                title,
                Modifier.fillMaxWidth(),
                fontSize = if (compact) 18.sp else 23.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(8.dp))
            // The narrator is preferred, then the author, then a fixed fallback label.
            val subtitle = "《${summary.title}》 · ${summary.narrator ?: summary.author ?: "有声小说"}"
            Text(
                subtitle,
                Modifier.fillMaxWidth(),
                color = Color(0xFF555555),
                fontSize = if (compact) 12.sp else 14.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(if (compact) 6.dp else 42.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // These two tools get the default no-op click.
                PlayerTool(Icons.Rounded.Timer, "定时")
                PlayerTool(Icons.Rounded.SkipNext, "跳过头尾")
                PlayerTool(Icons.Rounded.Speed, "${speed.formatSpeed()}倍速") {
                    // Cycles 1x -> 1.25x -> 1.5x -> 2x -> 1x
                    val nextSpeed = when (speed) {
                        // Matching uses exact Float equality, so any other value, such as 0.8f or
                        // 1.75f, falls to else and returns to 1f.
                        1f -> 1.25f
                        1.25f -> 1.5f
                        1.5f -> 2f
                        else -> 1f
                    }
                    onSpeedChange(nextSpeed)
                }
                // Only sets the flag; the sheet itself is composed after BoxWithConstraints at the
                // end of this function.
                PlayerTool(Icons.Rounded.Menu, "目录") { showEpisodeSheet = true }
                // The label switches with inBookshelf, and the actual toggle is left to the
                // caller.
                PlayerTool(Icons.Rounded.BookmarkAdd, if (inBookshelf) "已加入" else "加入书架", onToggleBookshelf)
            }
            Spacer(Modifier.height(if (compact) 2.dp else 30.dp))
            // A duration of zero or less (the player not ready yet) shows 0 instead of dividing;
            // otherwise 90_000 of 300_000 ms gives 0.3, clamped into 0..1.
            val progress = if (durationMs > 0L) {
                (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
            } else 0f
            // onValueChange seeks on every drag step, not only on release; with a duration of
            // 300_000 ms, dragging to 0.5 sets positionMs to 150_000 and seeks there.
            Slider(
                progress,
                { fraction ->
                    positionMs = (durationMs * fraction).toLong()
                    player.seekTo(positionMs)
                },
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color(0xFFBDBDBD),
                    inactiveTrackColor = Color(0xFFE5E5E5),
                ),
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(positionMs.formatTime(), color = Color(0xFF999999), fontSize = 13.sp)
                Text(durationMs.formatTime(), color = Color(0xFF999999), fontSize = 13.sp)
            }
            // The error line takes space only while a message is present.
            errorMessage?.let {
                Text(
                    it,
                    Modifier.fillMaxWidth().padding(top = 6.dp),
                    color = Color(0xFFC0392B),
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(if (compact) 2.dp else 28.dp))
            // Both 15-second jumps start from positionMs, the last polled or dragged value, which
            // can lag the real position by up to a second.
            PlayerControls(
                compact,
                isPlaying,
                { player.seekTo(positionMs - 15_000L) },
                { list.getOrNull(currentIndex - 1)?.let(onEpisodeSelected) },
                onPlayPause,
                { list.getOrNull(currentIndex + 1)?.let(onEpisodeSelected) },
                { player.seekTo(positionMs + 15_000L) },
            )
        }
    }
    // Dismissing the sheet and picking an episode both clear the flag, which removes the sheet
    // from composition.
    if (showEpisodeSheet) {
        EpisodeDirectorySheet(
            list,
            episode,
            { showEpisodeSheet = false },
            {
                // The sheet is closed before the selection is passed on, so it does not stay open
                // showing the old episode.
                showEpisodeSheet = false
                onEpisodeSelected(it)
            },
        )
    }
}

/**
 * Five controls spread across the width: rewind, previous, play/pause, next and forward, with
 * smaller sizes when compact.
 */
@Composable
private fun PlayerControls(
    compact: Boolean,
    isPlaying: Boolean,
    onRewind: () -> Unit,
    onPrevious: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onForward: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TimeJumpControl(false, "后退15秒", onRewind)
        IconButton(onClick = onPrevious, modifier = Modifier.size(if (compact) 46.dp else 54.dp)) {
            Icon(
                Icons.Rounded.SkipPrevious,
                "上一集",
                modifier = Modifier.size(if (compact) 36.dp else 43.dp),
            )
        }
        // The circular black play/pause button is the largest control: 88 dp, or 68 dp when
        // compact.
        Box(
            Modifier
                .size(if (compact) 68.dp else 88.dp)
                .clip(CircleShape)
                .background(Color.Black)
                .clickable(onClick = onPlayPause),
            contentAlignment = Alignment.Center,
        ) {
            // The icon and its content description both follow isPlaying, so they always describe
            // the same action.
            Icon(
                if (isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                if (isPlaying) "暂停" else "播放",
                modifier = Modifier.size(if (compact) 46.dp else 58.dp),
                tint = Color.White,
            )
        }
        IconButton(onClick = onNext, modifier = Modifier.size(if (compact) 46.dp else 54.dp)) {
            Icon(
                Icons.Rounded.SkipNext,
                "下一集",
                modifier = Modifier.size(if (compact) 36.dp else 43.dp),
            )
        }
        TimeJumpControl(true, "前进15秒", onForward)
    }
}

/**
 * Header row with one button on the left; the weighted spacer pushes the other two to the right
 * edge.
 */
@Composable
private fun PlayerHeader(onNavigationClick: () -> Unit, onActionClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onNavigationClick) { Icon(Icons.Rounded.Menu, null) }
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onActionClick) { Icon(Icons.Rounded.Timer, null) }
        IconButton(onClick = {}) { Icon(Icons.Rounded.BookmarkAdd, null) }
    }
}

/**
 * The fixed 62 dp width gives every tool the same slot in the SpaceBetween row. The label is also
 * used as the icon's content description, and the click defaults to a no-op.
 */
@Composable
private fun PlayerTool(vector: ImageVector, label: String, onClick: () -> Unit = {}) {
    Column(
        Modifier.width(62.dp).clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(vector, label, modifier = Modifier.size(31.dp))
        Spacer(Modifier.height(7.dp))
        Text(label, color = Color(0xFF666666), fontSize = 12.sp, maxLines = 1)
    }
}

/**
 * 58 dp round button with a small icon above a short label, used for the sheet's scroll jumps.
 */
@Composable
private fun SheetJumpButton(vector: ImageVector, label: String, onClick: () -> Unit) {
    Column(
        Modifier
            .size(58.dp)
            .clip(CircleShape)
            .background(Color(0xFFFFF7D8))
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(vector, label, modifier = Modifier.size(20.dp), tint = Color(0xFF555555))
        Text(label, color = Color(0xFF555555), fontSize = 11.sp)
    }
}

/**
 * Draws a circular arrow with an arrowhead and a bold "15" in the centre; forward and rewind are
 * mirror images of each other.
 */
@Composable
private fun TimeJumpControl(forward: Boolean, label: String, onClick: () -> Unit) {
    Box(
        Modifier.size(54.dp).clip(CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(43.dp)) {
            // Circular arrow, clockwise when jumping forward
            drawArc(
                color = Color(0xFF1D1D22),
                startAngle = if (forward) -70f else -110f,
                sweepAngle = if (forward) 285f else -285f,
                useCenter = false,
                style = Stroke(3.4.dp.toPx(), cap = StrokeCap.Round),
            )
            // On the 43 dp canvas the forward tip sits at about x 34.4 dp and y 9.46 dp; rewind
            // moves it to 20% of the width.
            val tipX = size.width * if (forward) 0.8f else 0.2f
            val tipY = size.height * 0.22f
            // The sign flips the horizontal offsets of the two other triangle points, so the
            // rewind arrowhead is the forward one mirrored.
            val direction = if (forward) 1f else -1f
            val path = Path()
            path.moveTo(tipX, tipY)
            path.lineTo(tipX - 8.dp.toPx() * direction, tipY - 1.dp.toPx())
            path.lineTo(tipX - direction * 2.dp.toPx(), tipY + 7.dp.toPx())
            path.close()
            drawPath(path, Color(0xFF1D1D22))
        }
        Text("15", color = Color(0xFF1D1D22), fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Whole values drop the decimal part: 2f gives "2" and 1f gives "1", while 1.25f keeps "1.25".
 */
private fun Float.formatSpeed(): String {
    val whole = toInt()
    return if (this == whole.toFloat()) whole.toString() else toString()
}

/**
 * Negative values show as 0:00, and minutes never roll over into hours: 3_725_000 ms is 3725 s,
 * which gives "62:05".
 */
private fun Long.formatTime(): String {
    val i = (coerceAtLeast(0L) / 1000L).toInt()
    return "${i / 60}:${(i % 60).toString().padStart(2, '0')}"
}

/**
 * A null on either side never matches, not even two nulls. When both ids are positive, only the
 * ids are compared. Otherwise the URLs must be equal and non-blank, so ids 5 and 0 with the same
 * URL still match.
 */
private fun Episode?.isSameEpisode(episode2: Episode?): Boolean {
    if (this == null || episode2 == null) return false
    if (id > 0 && episode2.id > 0) return id == episode2.id
    return !sourcePageUrl.isNullOrBlank() && sourcePageUrl == episode2.sourcePageUrl
}
