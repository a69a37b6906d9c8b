/*
 * Renders the listening UI: two draggable floating mini players (a bookstore variant and a reader
 * variant), a collapsed edge tab, and a full-screen player with chapter, voice and speed sheets.
 * The player composables read the shared VoiceSettingsHolder.settings and send playback commands
 * through ReaderSettings. The floating wrappers store position as 0..1 fractions, read once from
 * PreferenceStore. They scale those fractions by the room left after the fixed 150×54 dp pill and
 * share the same fraction states with a drag handler. Two extension helpers turn character counts
 * into the current sentence and an mm:ss time.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.BookSummary
import com.priratra.chengziqipao.Episode
import kotlin.math.roundToInt

/**
 * Shows the pill at a saved fraction position when expanded. When collapsed it shows a 27×52 dp
 * tab pinned to the left edge at the same vertical fraction, and tapping the tab calls onExpand.
 */
@Composable
fun BookstoreFloatingListenPlayer(
    collapsed: Boolean,
    onExpand: () -> Unit,
    onPlayerClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val state = VoiceSettingsHolder.settings
    // Returning before any preference read means nothing is composed or remembered while there is
    // no loaded summary.
    if (!state.isLoaded || state.summary == null) return

    // Created once per composition lifetime, so the drag handler built below always receives the
    // same store instance.
    val pref = remember { PreferenceStore() }

    // The stored string is parsed once. A missing or non-numeric value falls back to 0.04, and
    // clamping to 0..1 keeps an out-of-range stored value from placing the pill outside the box.
    val xFraction = remember {
        mutableFloatStateOf(
            (pref.readPreference("bookstore_listen_float_x")?.toFloatOrNull() ?: 0.04f)
                .coerceIn(0f, 1f)
        )
    }
    // Same parsing as x, with a 0.68 default, so the pill starts about two thirds of the way down
    // the usable height.
    val yFraction = remember {
        mutableFloatStateOf(
            (pref.readPreference("bookstore_listen_float_y")?.toFloatOrNull() ?: 0.68f)
                .coerceIn(0f, 1f)
        )
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val collapsedTrapezoidWidthDp = 52
        val density = LocalDensity.current

        // The bound is the box width minus the pill's 150 dp width, so fraction 1 puts the pill's
        // right edge exactly on the box edge. For example, 400 dp gives 250 dp of travel, and 0.04
        // gives a 10 dp offset. A box narrower than the pill clamps to 0.
        val maxDragX = with(density) { (maxWidth - 150.dp).coerceAtLeast(0.dp).toPx() }
        val maxDragY = with(density) { (maxHeight - 54.dp).coerceAtLeast(0.dp).toPx() }
        // The collapsed tab uses its own 52 dp height, so one y fraction maps to slightly
        // different pixels in each mode. With an 800 dp box, 0.68 gives about 507.3 dp expanded
        // and 508.6 dp collapsed.
        val collapsedMaxDragY = with(density) { (maxHeight - collapsedTrapezoidWidthDp.dp).coerceAtLeast(0.dp).toPx() }

        if (collapsed) {
            // The x offset is always 0 here. The lambda is rebuilt only when the bound changes,
            // and it reads yFraction at placement time.
            val collapsedOffset = remember(collapsedMaxDragY) {
                { density: Density ->
                    IntOffset(0, (yFraction.floatValue * collapsedMaxDragY).roundToInt())
                }
            }

            // Only the right corners are rounded because the left side sits flush with the edge.
            // This branch attaches no pointerInput, so the tab can only be tapped, not dragged.
            Box(
                modifier = Modifier
                    .offset(collapsedOffset)
                    .width(27.dp)
                    .height(collapsedTrapezoidWidthDp.dp)
                    .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 8.dp, bottomStart = 0.dp, bottomEnd = 8.dp))
                    .background(Color(0xE69A7D77))
                    .clickable(onClick = onExpand),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Rounded.KeyboardArrowRight,
                    contentDescription = "展开听书悬浮窗",
                    modifier = Modifier.size(23.dp),
                    tint = Color.White.copy(alpha = 0.92f)
                )
            }
        } else {
            // With the lambda form of offset, the fraction states are read during placement. Drag
            // updates therefore move the pill with a relayout and no recomposition.
            val drivingOffset = remember(maxDragX, maxDragY) {
                { density: Density ->
                    IntOffset(
                        (xFraction.floatValue * maxDragX).roundToInt(),
                        (yFraction.floatValue * maxDragY).roundToInt()
                    )
                }
            }

            // The handler receives the same MutableFloatState objects the offset lambda reads, so
            // any write it makes to them moves the pill. It is rebuilt when the bounds change so
            // it scales by the current travel.
            val dragHandler = remember(pref, maxDragX, maxDragY) {
                BookstoreListenDragHandler(pref, xFraction, yFraction, maxDragX, maxDragY)
            }

            // The handler is passed as the pointer-input block. Keying on both bounds restarts
            // that block whenever the available space changes.
            FloatingListenPlayer(
                onClick = onPlayerClick,
                modifier = Modifier
                    .offset(drivingOffset)
                    .pointerInput(maxDragX, maxDragY, dragHandler)
            )
        }
    }
}

/**
 * Draggable floating listen player positioned by proportional x/y fractions.
 *
 * Initial position is read from PreferenceStore.
 * Hidden while nothing is loaded for listening.
 */
@Composable
fun DraggableFloatingListenPlayer(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Same gate as the other players: nothing is composed until a summary is loaded.
    val state = VoiceSettingsHolder.settings
    if (!state.isLoaded || state.summary == null) return

    val pref = remember { PreferenceStore() }

    // These keys are separate from the bookstore ones, so each screen keeps its own position. The
    // 0.96 default places the pill near the right edge.
    val xFraction = remember {
        mutableFloatStateOf((pref.readPreference("reader_listen_float_x")?.toFloatOrNull() ?: 0.96f).coerceIn(0f, 1f))
    }
    val yFraction = remember {
        mutableFloatStateOf((pref.readPreference("reader_listen_float_y")?.toFloatOrNull() ?: 0.68f).coerceIn(0f, 1f))
    }

    // The padding is applied before measuring, so maxWidth and maxHeight exclude the 10/18 dp
    // inset. Fraction 0 therefore sits 10 dp from the left, not at the screen edge.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 18.dp)
    ) {
        // For example, a 380 dp inner width leaves 230 dp of travel, and the 0.96 default offsets
        // the pill by 220.8 dp.
        val maxDragX = with(LocalDensity.current) { (maxWidth - 150.dp).coerceAtLeast(0.dp).toPx() }
        val maxDragY = with(LocalDensity.current) { (maxHeight - 54.dp).coerceAtLeast(0.dp).toPx() }

        // The position is read lazily at placement, as in the bookstore variant. It is rebuilt
        // only when a bound changes.
        val offsetProvider = remember(maxDragX, maxDragY) {
            { density: Density ->
                IntOffset(
                    (xFraction.floatValue * maxDragX).roundToInt(),
                    (yFraction.floatValue * maxDragY).roundToInt()
                )
            }
        }

        // The handler shares the fraction states and the store, and is rebuilt on bound changes so
        // it uses the current travel limits.
        val dragHandler = remember(pref, maxDragX, maxDragY) {
            ReaderListenDragHandler(pref, xFraction, yFraction, maxDragX, maxDragY)
        }

        FloatingListenPlayer(
            onClick = onClick,
            modifier = Modifier
                .offset(offsetProvider)
                .pointerInput(maxDragX, maxDragY, dragHandler)
        )
    }
}

/**
 * Pill-shaped mini player with cover art, play/pause toggle and a trailing icon button.
 *
 * Shows a progress indicator while the voice is being prepared.
 */
@Composable
fun FloatingListenPlayer(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This check is repeated here because the pill can also be used directly, without either
    // draggable wrapper.
    val state = VoiceSettingsHolder.settings
    if (!state.isLoaded || state.summary == null) return

    // The 150 dp width and 54 dp height must match the amounts the wrappers subtract when
    // computing drag bounds, or the pill could be placed partly off screen. A 27 dp corner radius,
    // half the height, gives full semicircular ends.
    Row(
        modifier = modifier
            .width(150.dp)
            .height(54.dp)
            .clip(RoundedCornerShape(27.dp))
            .background(Color(0xE69A7D77))
            .clickable(onClick = onClick)
            .padding(start = 5.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        BookCover(summary = state.summary!!, Modifier.size(42.dp), circle = true)
        Spacer(Modifier.width(8.dp))
        // The lambda is keyed on the settings object, so it reads isPlaying from the instance
        // current when it was built. It chooses pause or play from that flag.
        val onPlayPauseClick = remember(state) {
            {
                if (state.isPlaying) ReaderSettings.pause()
                else ReaderSettings.play()
                Unit
            }
        }
        Box(
            Modifier
                .size(38.dp)
                .clip(CircleShape)
                .border(3.dp, Color.White.copy(alpha = 0.24f), CircleShape)
                .clickable(onClick = onPlayPauseClick),
            contentAlignment = Alignment.Center
        ) {
            // While the voice is preparing, the spinner replaces the icon, but the ring's click
            // handler stays attached.
            if (state.isVoicePreparing) {
                CircularProgressIndicator(
                    Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    if (state.isPlaying) "暂停" else "播放",
                    Modifier.size(22.dp),
                    tint = Color.White
                )
            }
        }
        // The weighted spacer absorbs the remaining width and pushes the close button to the
        // pill's trailing end.
        Spacer(Modifier.weight(1f))
        // This captures nothing from the composition, so it is remembered without keys. endSession
        // = true is passed to ReaderSettings.stop.
        val onCloseClick = remember {
            {
                ReaderSettings.stop(endSession = true)
                Unit
            }
        }
        IconButton(onClick = onCloseClick, modifier = Modifier.size(36.dp)) {
            closeIconLambda()
        }
    }
}

/**
 * This icon content is held in a top-level value, so ListenScreen's back button reuses one lambda
 * instance across recompositions.
 */
private val backIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.KeyboardArrowLeft,
        "返回",
        tint = Color(0xFF24323D)
    )
}

/**
 * This is the shared icon content for the pill's close button, in white to sit on the tinted pill
 * background.
 */
private val closeIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Rounded.Close,
        "缩小悬浮窗",
        Modifier.size(22.dp),
        tint = Color.White
    )
}

/**
 * Circular icon button with label below, used for playback control row (prev/play/next).
 */
@Composable
fun ListenCircleButton(icon: ImageVector, label: String, size: Int, onClick: () -> Unit) {
    // The glyph is 48% of the circle's diameter: 72 gives 34.56 dp and 48 gives 23.04 dp. The
    // label is also passed as the icon's content description.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(Color(0xFF302A25))
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, label, Modifier.size((size * 0.48f).dp), tint = Color.White)
        }
        Spacer(Modifier.height(5.dp))
        Text(text = label, color = Color(0xFF6C6258), fontSize = 12.sp)
    }
}

/**
 * Icon + label option chip used in the listen screen bottom action bar (chapters/voice/speed).
 */
@Composable
fun ListenOption(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The fixed 100 dp width keeps the three options evenly spaced. A long voice name is cut to
    // one line with an ellipsis.
    Column(
        Modifier
            .width(100.dp)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            icon,
            label,
            Modifier.size(25.dp),
            tint = Color(0xFF3C352E)
        )
        Spacer(Modifier.height(5.dp))
        Text(text = label, color = Color(0xFF5F564D), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

// Splits the text after sentence-ending punctuation and returns the sentence that contains
// [position]; falls back to the first 100 characters.
fun String.getSentenceAt(position: Int): String {
    // Blank input returns an empty string before any splitting, and the caller then shows its own
    // placeholder.
    if (isBlank()) {
        return ""
    }
    // The lookbehind matches the empty position after each terminator, so splitting keeps every
    // punctuation mark or newline attached to the sentence it ends.
    val sentenceBreak = Regex("(?<=[。！？!?\\n])")
    var start = 0
    // start accumulates piece lengths, so each piece spans start..end inclusive. For "Hi! Ok?",
    // position 3 returns "Hi!" (range 0..3), and position 5 returns "Ok?" after trimming (range
    // 3..7).
    for (sentence in sentenceBreak.split(this, 0)) {
        val end = sentence.length + start
        if (start <= position && position <= end) {
            return sentence.trim()
        }
        start = end
    }
    // This is reached only for a negative position or one past the text's end. It then returns the
    // first 100 characters.
    return take(100).trim()
}

// Converts a character count into mm:ss, assuming 4.8 characters per second at 1x speed.
fun Int.formatDuration(speed: Float): String {
    // The speed is clamped to at least 0.1 to avoid dividing by zero. For example, 2880 characters
    // at 1x is 600 s, and at 2x it is 300 s.
    val seconds = (this / (speed.coerceAtLeast(0.1f) * 4.8f)).toInt()
    // Minutes are never folded into hours: 7200 characters at 1x is 1500 s, which prints as
    // "25:00".
    return (seconds / 60).toString().padStart(2, '0') + ":" + (seconds % 60).toString().padStart(2, '0')
}

// ===== Full-screen audiobook player =====

/**
 * Full-screen audiobook player with cover art, progress slider, playback controls,
 * and bottom action bar for chapters, voice, and speed selection.
 *
 * Reads state from [VoiceSettingsHolder.settings]. Shows the sentence at the current
 * position, or a status message while preparing or when one is set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ListenScreen(onBack: () -> Unit, onReadOriginal: (BookSummary, Episode?, Int) -> Unit) {
    val st = VoiceSettingsHolder.settings
    // This is null while no sheet is open. It is set to "directory", "voice" or "speed" to choose
    // which sheet content the bottom sheet shows.
    var sheetType by remember { mutableStateOf<String?>(null) }
    val summary = st.summary
    // getOrNull returns null for an out-of-range or empty list instead of throwing.
    val episode = st.episodes.getOrNull(st.index)
    // A duration of 0 gives 0 instead of dividing by zero. For example, position 1200 with
    // duration 4800 gives 0.25.
    val progress = if (st.duration > 0) st.position.toFloat() / st.duration.toFloat() else 0f
    // This is a local copy of the slider value, so the thumb can follow the finger while playback
    // progress keeps changing underneath.
    val seekProgress = remember { mutableFloatStateOf(progress) }
    val dragging = remember { mutableStateOf(false) }

    // The effect restarts whenever progress or the dragging flag changes. When a drag ends and
    // dragging turns false, it copies the live progress back into the slider value.
    LaunchedEffect(progress, dragging.value) {
        if (!dragging.value) {
            seekProgress.floatValue = progress
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFF7EAD5))
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(start = 22.dp, end = 22.dp, bottom = 34.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                backIconLambda()
            }
            Spacer(Modifier.weight(1f))
            // A null summary also passes this check, so the link is shown, but the click does
            // nothing until a summary exists.
            if (summary?.type != "audio") {
                // The lambda passes the current position along with the book and episode. It is
                // rebuilt when any of them changes, so it never reports stale values.
                val onReadOriginalClick = remember(summary, onReadOriginal, episode, st) {
                    {
                        if (summary != null) onReadOriginal(summary, episode, st.position)
                    }
                }
                Text(
                    text = "看原文",
                    Modifier
                        .clickable(onClick = onReadOriginalClick)
                        .padding(10.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(22.dp))
        if (summary != null) {
            BookCover(summary, Modifier.size(138.dp, 184.dp).align(Alignment.CenterHorizontally))
        }
        Spacer(Modifier.height(20.dp))
        Text(
            text = summary?.title ?: "听书",
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF26211C),
            fontSize = 24.sp,
            fontWeight = FontWeight.Black,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = if (st.chapterTitle.isBlank()) "正在准备章节" else st.chapterTitle,
            color = Color(0xFF766D63),
            fontSize = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.height(18.dp))
        // The sentence is computed first and is then overridden inside the box by status cases.
        var preview = st.content.getSentenceAt(st.position)
        Box(
            Modifier
                .fillMaxWidth()
                .height(116.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White.copy(alpha = 0.42f))
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The order sets priority: preparing beats any status message, and a status message
            // beats the sentence. A blank sentence falls back to the prompt.
            if (st.isVoicePreparing) preview = "语音正在准备中..."
            else if (st.statusMessage != null) preview = st.statusMessage!!
            else if (preview.isBlank()) preview = "点击播放开始听书"
            Text(
                text = preview,
                color = Color(0xFF4C453D),
                maxLines = 3,
                lineHeight = 29.sp,
                overflow = TextOverflow.Ellipsis,
                fontSize = 18.sp
            )
        }
        Spacer(Modifier.height(18.dp))
        // Marking the drag as active stops the LaunchedEffect from overwriting the thumb position
        // mid-drag.
        val onSeekChange = remember {
            {
                p: Float ->
                dragging.value = true
                seekProgress.floatValue = p
            }
        }
        // The target is the fraction times the current duration. For example, 0.4 of 5000 seeks to
        // 2000. Clearing dragging afterwards lets the sync effect resume.
        val onSeekEnd = remember(st) {
            {
                ReaderSettings.seekTo((seekProgress.floatValue * st.duration).toInt())
                dragging.value = false
            }
        }
        // The value is clamped so a progress above 1, from a position past the duration, still
        // renders within the slider range.
        Slider(
            seekProgress.floatValue.coerceIn(0f, 1f),
            onSeekChange,
            onValueChangeFinished = onSeekEnd
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // formatDuration treats both position and duration as character counts, so both labels
            // change with the selected speed.
            Text(
                text = st.position.formatDuration(st.speed),
                color = Color(0xFF857B70),
                fontSize = 12.sp
            )
            Spacer(Modifier.weight(1f))
            Text(
                text = st.duration.formatDuration(st.speed),
                color = Color(0xFF857B70),
                fontSize = 12.sp
            )
        }
        Spacer(Modifier.height(22.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            // The index is clamped at 0, so on the first chapter this re-requests chapter 0.
            val onSkipBackClick = remember(st) {
                {
                    ReaderSettings.skipTo((st.index - 1).coerceAtLeast(0))
                    Unit
                }
            }
            ListenCircleButton(
                icon = Icons.Rounded.KeyboardArrowLeft,
                label = "上一章",
                size = 48,
                onClick = onSkipBackClick
            )
            // Like the pill's toggle, this lambda is keyed on the settings object and branches on
            // its isPlaying value.
            ListenCircleButton(
                icon = if (st.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                label = if (st.isPlaying) "暂停" else "播放",
                size = 72,
                onClick = remember(st) {
                    {
                        if (st.isPlaying) ReaderSettings.pause()
                        else ReaderSettings.play()
                        Unit
                    }
                }
            )
            // The index is clamped to the last index. With an empty episode list, lastIndex is -1,
            // so the target becomes -1.
            val onSkipForwardClick = remember(st) {
                {
                    ReaderSettings.skipTo((st.index + 1).coerceAtMost(st.episodes.lastIndex))
                    Unit
                }
            }
            ListenCircleButton(
                icon = Icons.Rounded.KeyboardArrowRight,
                label = "下一章",
                size = 48,
                onClick = onSkipForwardClick
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 2.dp, bottom = 54.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each option only sets the sheet type. Opening a sheet triggers no playback call.
            val onChaptersClick = remember { { sheetType = "directory" } }
            ListenOption(
                icon = Icons.Rounded.MenuBook,
                label = "${st.episodes.size}章",
                onClick = onChaptersClick
            )
            val onVoiceClick = remember { { sheetType = "voice" } }
            ListenOption(
                icon = Icons.Rounded.RecordVoiceOver,
                label = st.voiceName,
                onClick = onVoiceClick
            )
            val onSpeedClick = remember { { sheetType = "speed" } }
            // The float is printed directly, so 1f shows as "1.0x".
            ListenOption(
                icon = Icons.Rounded.Speed,
                label = "${st.speed}x",
                onClick = onSpeedClick
            )
        }
    }
    // Every dismiss path, and every selection inside the sheet, clears sheetType, which removes
    // the sheet from composition.
    if (sheetType != null) {
        val onDismiss = remember { { sheetType = null } }
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFFFFF8EE)
        ) {
            // A sheetType value outside the three handled strings shows only the trailing spacer.
            when (sheetType) {
                "voice" -> {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), horizontalAlignment = Alignment.Start) {
                        // Voices are matched to the current one by id. Picking a voice calls
                        // setVoice and closes the sheet in one click.
                        VoiceSettingsHolder.getVoices().forEach { v ->
                            val msg = v.label + "  " + v.detail
                            val isSelected = v.id == st.voiceId
                            val onVoiceSelectClick = remember(v) {
                                { ReaderSettings.setVoice(v.id); sheetType = null }
                            }
                            Text(
                                text = msg,
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onVoiceSelectClick)
                                    .padding(vertical = 16.dp),
                                color = if (isSelected) Color(0xFFB85035) else Color(0xFF3A342E),
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
                "speed" -> {
                    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp), horizontalAlignment = Alignment.Start) {
                        // Highlighting uses exact float equality with st.speed, so a speed not in
                        // this list highlights no row.
                        listOf(0.75f, 1f, 1.25f, 1.5f, 2f).forEach { v ->
                            val msg = "${v}x"
                            val isSelected = v == st.speed
                            val onSpeedSelectClick = remember(v) {
                                { ReaderSettings.setSpeed(v); sheetType = null }
                            }
                            Text(
                                text = msg,
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onSpeedSelectClick)
                                    .padding(vertical = 16.dp),
                                color = if (isSelected) Color(0xFFB85035) else Color(0xFF3A342E),
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
                "directory" -> {
                    // A fixed 440 dp height bounds the lazy list, so a long chapter list scrolls
                    // inside the sheet.
                    LazyColumn(Modifier.fillMaxWidth().height(440.dp).padding(horizontal = 20.dp)) {
                        // Chapter list; tapping a chapter jumps playback to it and closes the sheet.
                        val episodes = st.episodes
                        itemsIndexed(episodes) { index, episode ->
                            val msg = episode.title
                            // The row whose list index equals the current playback index is drawn
                            // bold and in blue.
                            val isSelected = index == st.index
                            val onChapterSelectClick = remember(index) {
                                { ReaderSettings.skipTo(index); sheetType = null }
                            }
                            Text(
                                text = msg,
                                Modifier
                                    .fillMaxWidth()
                                    .clickable(onClick = onChapterSelectClick)
                                    .padding(vertical = 16.dp),
                                color = if (isSelected) Color(0xFF1373BD) else Color(0xFF485160),
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
            // This gives bottom breathing room below whichever sheet content was shown.
            Spacer(Modifier.height(18.dp))
        }
    }
}
