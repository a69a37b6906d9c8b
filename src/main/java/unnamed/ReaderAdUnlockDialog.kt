/*
 * Renders a rewarded-ad unlock flow: a full-screen dialog whose bottom sheet shows a free-time
 * countdown, watched/total progress as text and as a segment bar, and a button that plays a
 * rewarded ad, plus a draggable round floating button showing the same progress. Both public
 * composables keep a refreshKey counter that a one-second ticker increments. Each new key value
 * makes remember rebuild the ad info and progress from ReaderAdUnlockSource, so the UI polls that
 * source on a timer, and the ad callbacks bump the same key for an immediate re-read. The dialog
 * calls onUnlock when the source reports no ads required or progress unlocked, and the floating
 * button draws nothing in those same cases. The Canvas helpers draw the play and arrow icons, a
 * shield badge with a sweeping shine, and a rotating arc.
 */
package unnamed

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.priratra.chengziqipao.AdManager
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Shared palette: the sheet background, a translucent black scrim behind the sheet, the accent
 * used for highlights, progress and the ad button, the badge's cream disc, and secondary text.
 */
private val sheetColor = Color(0xFF101A15)
private val scrimColor = Color(0x25000000)
private val accentColor = Color(0xFFC9F53F)
private val circleColor = Color(0xFFF6EDD3)
private val mutedTextColor = Color(0xFF8FA097)

/**
 * Both tickers and the ad callbacks write refreshKey through this helper. Writing a new value
 * invalidates every reader of the state, so the keyed remember blocks recompute on the next
 * recomposition.
 */
private fun writeIntState(
    state: MutableState<Int>,
    value: Int
) {
    state.value = value
}


/**
 * Hosts the unlock sheet in a full-screen dialog and owns its polling state and its looping
 * animations. Back press and outside taps are ignored, so the sheet's dismiss text is the in-sheet
 * way out; onDismissRequest is also wired to onDismiss. All three animations share one infinite
 * transition.
 */
@Composable
fun ReaderAdUnlockDialog(
    adManager: AdManager,
    onDismiss: () -> Unit,
    onUnlock: () -> Unit
) {
    // Exists only to serve as a remember key; bumping it by one re-runs both factories below on
    // the next recomposition.
    val refreshKey = remember { mutableStateOf(0) }
    // Reading the key here subscribes this composable to it, so each tick recomposes and fetches
    // fresh info and progress. While the key is unchanged, the cached objects are reused.
    val info = remember(readIntState(refreshKey)) { ReaderAdUnlockSource.createInfo() }
    val progress = remember(readIntState(refreshKey)) { ReaderAdUnlockSource.createProgress() }
    val infiniteTransition = rememberInfiniteTransition()
    // Pulses the halo opacity between 0.22 and 0.62, taking 1.5 s each way. The same value also
    // drives the alpha of the rotating arc.
    val ringAlpha =
        infiniteTransition.animateFloat(
            initialValue = 0.22f,
            targetValue = 0.62f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(1500, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                )
        )
    // Scales the halo between 94% and 106% of its size, in step with ringAlpha because both use
    // the same duration, easing and repeat mode.
    val ringScale =
        infiniteTransition.animateFloat(
            initialValue = 0.94f,
            targetValue = 1.06f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(1500, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                )
        )
    // Linear 0 to 1 ramp every 3.2 s that jumps back to 0 instead of reversing. Multiplied by 360
    // it spins the rim arc once per cycle, and used raw it moves the shield's light band across
    // once per cycle.
    val shineAngle =
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(3200, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                )
        )
    // Keyed on Unit, so it runs once each time the dialog enters composition; the ticker's
    // recompositions do not call startUnlock again.
    LaunchedEffect(Unit) {
        ReaderAdUnlockSource.startUnlock()
    }
    // Ticker: bumps refreshKey every second, which both advances the countdown text and re-polls
    // ad progress. The loop ends only when the dialog leaves composition and its coroutine is
    // cancelled.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000L)
            writeIntState(refreshKey, readIntState(refreshKey) + 1)
        }
    }
    // Re-launched whenever totalAds or isUnlocked changes. It calls onUnlock right away when zero
    // or fewer ads are required or progress reports unlocked, so a sheet that needs no ads closes
    // itself through the caller.
    LaunchedEffect(info.totalAds, progress.isUnlocked) {
        if (info.totalAds <= 0 || progress.isUnlocked) {
            onUnlock()
        }
    }
    // Whole seconds since the unlock start, rounded down. A start time of 0 or less counts as no
    // time elapsed, and a start time in the future is clamped to zero instead of going negative.
    // Example: a start 125,400 ms ago gives 125.
    val elapsedSeconds =
        if (progress.unlockStartTime > 0L) {
            ((now() - progress.unlockStartTime).coerceAtLeast(0L) / 1000L).toInt()
        } else {
            0
        }
    // Never goes below zero. With freeDurationSeconds 300 and 125 elapsed this is 175, formatted
    // below as 02:55 (175 / 60 = 2, 175 % 60 = 55). Minutes are not capped, so 6000 seconds shows
    // as 100:00.
    val remainingSeconds = (info.freeDurationSeconds - elapsedSeconds).coerceAtLeast(0)
    val remainingText =
        (remainingSeconds / 60).toString().padStart(2, '0') +
            ":" +
            (remainingSeconds % 60).toString().padStart(2, '0')
    // usePlatformDefaultWidth and decorFitsSystemWindows are both false, so the content spans the
    // whole window edge to edge. The scrim then covers everything and the sheet applies its own
    // navigation-bar padding.
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
    ) {
        ReaderAdUnlockContent(
            info = info,
            remainingSeconds = remainingSeconds,
            adManager = adManager,
            onDismiss = onDismiss,
            remainingText = remainingText,
            progress = progress,
            refreshKey = refreshKey,
            ringScale = ringScale,
            ringAlpha = ringAlpha,
            shineAngle = shineAngle
        )
    }
}

/**
 * Lays out a scrim filling the window, with the sheet pinned to the bottom and a badge straddling
 * the sheet's top edge. It only reads the passed state; its sole write path is the ad button
 * bumping refreshKey.
 */
@Composable
private fun ReaderAdUnlockContent(
    info: ReaderAdInfo,
    remainingSeconds: Int,
    adManager: AdManager,
    onDismiss: () -> Unit,
    remainingText: String,
    progress: UnlockProgress,
    refreshKey: MutableState<Int>,
    ringScale: State<Float>,
    ringAlpha: State<Float>,
    shineAngle: State<Float>
) {
    Box(
        modifier = Modifier.fillMaxSize().background(scrimColor),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Holds both the sheet and the badge so the badge can be aligned to the top center of the
        // sheet and pulled upward.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Modifier order matters here. Clip comes before background so the top corners are
            // rounded, and navigationBarsPadding keeps content above the system bar while the
            // sheet color still fills behind it. Scrolling comes before the inner padding, so the
            // padding scrolls with the content. The 54 dp top padding leaves room for the lower
            // half of the 86 dp badge.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                        .background(sheetColor)
                        .navigationBarsPadding()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 22.dp, end = 22.dp, top = 54.dp, bottom = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The countdown pill shows only while a positive free duration is configured and
                // time remains; once the countdown reaches zero, the pill is removed.
                if (info.freeDurationSeconds > 0 && remainingSeconds > 0) {
                    Row(
                        modifier =
                            Modifier
                                .clip(RoundedCornerShape(50))
                                .background(accentColor)
                                .padding(horizontal = 16.dp, vertical = 7.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(
                            text = info.freeDurationText,
                            color = Color(0xFF12200D),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = remainingText,
                            color = Color(0xFF12200D),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                val dialogText = info.dialogText
                Text(
                    text =
                        buildAnnotatedString {
                            // Only the first occurrence of the fixed two-character marker is drawn
                            // in the accent color. The rest of the text resumes at markerIndex + 2
                            // because that is the marker's length. Later occurrences stay plain,
                            // and text without the marker is appended unchanged.
                            val markerIndex = dialogText.indexOf("永久")
                            if (markerIndex < 0) {
                                append(dialogText)
                            } else {
                                append(dialogText.substring(0, markerIndex))
                                withStyle(SpanStyle(color = accentColor)) {
                                    append("永久")
                                }
                                append(dialogText.substring(markerIndex + 2))
                            }
                        },
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(14.dp))
                // A template containing {1} gets {0} replaced by the watched count and {1} by the
                // total; for example "{0}/{1}" with 2 of 5 becomes "2/5". A template lacking {1}
                // is dropped in favour of the built-in watched/total string, even if it contains
                // {0}.
                val progressText =
                    if (info.progressText.contains("{1}")) {
                        info.progressText
                            .replace("{0}", progress.watchedAds.toString())
                            .replace("{1}", info.totalAds.toString())
                    } else {
                        "进度：" + progress.watchedAds + "/" + info.totalAds
                    }
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(Color.White.copy(alpha = 0.06f))
                            .padding(horizontal = 16.dp, vertical = 13.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = progressText,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFFEAEFEA),
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 21.sp
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().height(7.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One equal-width segment per required ad, lit in the accent color for each
                    // index below watchedAds. With 5 ads and 2 watched, segments 0 and 1 are lit.
                    // When totalAds is zero or less, repeat draws nothing.
                    repeat(info.totalAds) { index ->
                        Box(
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(
                                        if (index < progress.watchedAds) accentColor else Color(0xFF2B3A32)
                                    )
                        )
                    }
                }
                Spacer(modifier = Modifier.height(20.dp))
                // Every tap starts a rewarded ad; the button stays enabled while an ad is showing.
                Button(
                    onClick = { watchAdToUnlock(adManager, refreshKey) },
                    modifier = Modifier.fillMaxWidth().height(64.dp),
                    shape = RoundedCornerShape(18.dp),
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = accentColor,
                            contentColor = Color(0xFF0B140F)
                        ),
                    contentPadding = PaddingValues(horizontal = 16.dp)
                ) {
                    ReaderAdUnlockButtonContent(info)
                }
                Spacer(modifier = Modifier.height(2.dp))
                // This is the sheet's dismiss control, since the dialog ignores back press and
                // outside taps.
                Text(
                    text = info.dismissText,
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .clickable(onClick = onDismiss)
                            .padding(horizontal = 18.dp, vertical = 8.dp),
                    color = mutedTextColor,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center
                )
            }
            // The badge is an 86 dp square pulled up by half its size, so its center sits on the
            // sheet's top edge. Its layers from bottom to top are the pulsing halo, the cream
            // disc, the gold disc holding the shield, and the rotating rim arc.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = (-43).dp)
                        .size(86.dp),
                contentAlignment = Alignment.Center
            ) {
                // The pulse is applied as a layer transform, so the halo scales about its center
                // without changing the layout size that the other layers are centered in.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                scaleX = ringScale.value
                                scaleY = ringScale.value
                                alpha = ringAlpha.value
                            }
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    colors =
                                        listOf(
                                            Color(0xFFFFD86A),
                                            Color(0x33FFD86A),
                                            Color(0x00FFD86A)
                                        )
                                )
                            )
                )
                Box(
                    modifier = Modifier.size(74.dp).clip(CircleShape).background(circleColor),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier =
                            Modifier
                                .size(60.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        colors = listOf(Color(0xFFFFF2BC), Color(0xFFFFE28A))
                                    )
                                ),
                        contentAlignment = Alignment.Center
                    ) {
                        VipShieldMark(
                            modifier = Modifier.size(36.dp),
                            shineProgress = shineAngle.value
                        )
                    }
                }
                // Drawn last so it sits above the discs. It is sized to the 74 dp cream disc, so
                // the arc traces that disc's rim.
                VipRingShine(
                    modifier = Modifier.size(74.dp),
                    angle = shineAngle.value * 360f,
                    alpha = ringAlpha.value
                )
            }
        }
    }
}

/**
 * Button contents: the play icon at the start, the label centered in the leftover width, and the
 * arrow at the end. The weight below comes from the inner Row's own scope.
 */
@Composable
private fun RowScope.ReaderAdUnlockButtonContent(info: ReaderAdInfo) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier =
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(Color(0xFF0B140F)),
            contentAlignment = Alignment.Center
        ) {
            PlayMark(modifier = Modifier.size(11.dp))
        }
        // weight(1f) gives the label all the width between the two fixed-size icons, so a long
        // label wraps instead of pushing the arrow out.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .padding(horizontal = 11.dp, vertical = 0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = info.buttonText,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF0B140F),
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
        Box(
            modifier = Modifier.size(28.dp).clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            ArrowMark()
        }
    }
}

/**
 * An ad watched to its reward is counted first. Both callbacks then bump refreshKey, so info and
 * progress are re-read on the next recomposition instead of waiting up to a second for the ticker.
 */
private fun watchAdToUnlock(
    adManager: AdManager,
    refreshKey: MutableState<Int>,
) {
    // Kept as a lambda so the same function value can be passed directly as the second callback
    // and also called after recording a reward.
    val forceRefresh = {
        writeIntState(refreshKey, readIntState(refreshKey) + 1)
    }
    adManager.showRewardedAd(
        "REWARED_FREEAD",
        {
            ReaderAdUnlockSource.recordWatchedAd()
            forceRefresh()
        },
        forceRefresh
    )
}

/**
 * Solid triangle pointing right: its flat side is inset 12% from the left edge, and its tip
 * touches the right edge at mid-height.
 */
@Composable
private fun PlayMark(modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val width = size.width
        val height = size.height
        val p = Path()
        p.moveTo(width * 0.12f, 0f)
        p.lineTo(width, height * 0.5f)
        p.lineTo(width * 0.12f, height)
        p.close()
        drawPath(path = p, color = accentColor)
    }
}

/**
 * Right arrow made of three round-capped strokes: a shaft across the middle and two head strokes
 * that meet the shaft's right end, starting from 18% and 82% of the height.
 */
@Composable
private fun ArrowMark() {
    Canvas(modifier = Modifier.size(13.dp)) {
        val width = size.width
        val height = size.height
        // Stroke is 11% of the shorter side, so the fixed 13 dp canvas gives about 1.4 dp.
        val stroke = minOf(width, height) * 0.11f
        drawLine(
            color = Color(0xFF0B140F),
            start = Offset(0f, height * 0.5f),
            end = Offset(width, height * 0.5f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = Color(0xFF0B140F),
            start = Offset(width * 0.55f, height * 0.18f),
            end = Offset(width, height * 0.5f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        drawLine(
            color = Color(0xFF0B140F),
            start = Offset(width * 0.55f, height * 0.82f),
            end = Offset(width, height * 0.5f),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}

/**
 * Draws a filled shield with a dark outline, a five-point star, and a diagonal light band clipped
 * to the shield, with a small label at the bottom. shineProgress from 0 to 1 moves the band
 * across.
 */
@Composable
private fun VipShieldMark(
    modifier: Modifier = Modifier,
    shineProgress: Float = 0f
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            val cx = w * 0.5f
            // Outline: a point at top center, straight sides from 18% to 50% of the height at 6%
            // and 94% of the width, then two quadratic curves meeting at the bottom tip at 98%
            // height.
            val shieldPath =
                Path().apply {
                    moveTo(cx, h * 0.02f)
                    lineTo(w * 0.94f, h * 0.18f)
                    lineTo(w * 0.94f, h * 0.50f)
                    quadraticBezierTo(w * 0.94f, h * 0.82f, cx, h * 0.98f)
                    quadraticBezierTo(w * 0.06f, h * 0.82f, w * 0.06f, h * 0.50f)
                    lineTo(w * 0.06f, h * 0.18f)
                    close()
                }
            drawPath(path = shieldPath, color = accentColor)
            // The same path is stroked over the fill, and half the stroke width falls outside the
            // path. On a 36 dp canvas the stroke is about 3.4 dp wide.
            drawPath(
                path = shieldPath,
                color = Color(0xFF101C14),
                style = Stroke(
                    width = w * 0.095f,
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )

            // The star is centered at 37% of the height, above the shield's middle, which leaves
            // the lower part clear for the label.
            val starCenterY = h * 0.37f
            val outerRadius = w * 0.19f
            val innerRadius = w * 0.08f
            val starPath =
                Path().apply {
                    // Ten vertices alternate between outer and inner radius every 36 degrees (PI /
                    // 5), starting straight up at -90 degrees; the even indices are the points.
                    // Index 0 is at (cx, starCenterY - outerRadius), and index 1 lies 36 degrees
                    // clockwise on the inner radius.
                    for (index in 0 until 10) {
                        val radius = if (index % 2 == 0) outerRadius else innerRadius
                        val angle = -Math.PI / 2.0 + index * Math.PI / 5.0
                        val x = cx + (radius * cos(angle)).toFloat()
                        val y = starCenterY + (radius * sin(angle)).toFloat()
                        if (index == 0) {
                            moveTo(x, y)
                        } else {
                            lineTo(x, y)
                        }
                    }
                    close()
                }
            drawPath(path = starPath, color = Color(0xFF101C14))

            // Clipping to the shield limits the light band to the shield's shape, so it never
            // paints over the gold disc around it.
            clipPath(shieldPath, ClipOp.Intersect) {
                // The band center moves from -0.45w to 1.45w as shineProgress goes from 0 to 1, so
                // it starts and ends fully off the shield; at 0.5 it crosses the middle at 0.5w.
                // The gradient runs diagonally from 0.22w left of center at the top to 0.22w right
                // at the bottom. It is transparent at both ends and 34% white in the middle.
                val x = -w * 0.45f + (w * 1.9f * shineProgress)
                val brush =
                    Brush.linearGradient(
                        colors =
                            listOf(
                                Color.White.copy(alpha = 0f),
                                Color.White.copy(alpha = 0.34f),
                                Color.White.copy(alpha = 0f)
                            ),
                        start = Offset(x - w * 0.22f, 0f),
                        end = Offset(x + w * 0.22f, h)
                    )
                // Fills the whole canvas; only the part inside the clipped shield shows.
                drawRect(brush = brush)
            }
        }
        Text(
            text = "AD-FREE",
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 2.dp),
            color = Color(0xFF101C14),
            fontSize = 6.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.1.sp
        )
    }
}

/**
 * Draws a 92-degree arc starting at angle, in degrees clockwise from the 3 o'clock position as
 * Canvas arcs use. Fed shineAngle * 360, it turns once every 3.2 s.
 */
@Composable
private fun VipRingShine(
    modifier: Modifier = Modifier,
    angle: Float,
    alpha: Float
) {
    Canvas(modifier = modifier) {
        // The arc's bounds are inset by half the stroke on every side, so the whole stroke stays
        // within the canvas instead of spilling past its edge.
        val stroke = 2.dp.toPx()
        val sweep = 92f
        // ringAlpha's 0.22 to 0.62 range maps here to about 0.32 to 0.56, and coerceIn clamps any
        // input outside 0 to 1.
        drawArc(
            color =
                Color(0xFFFFF4B8)
                    .copy(alpha = (0.18f + 0.62f * alpha).coerceIn(0f, 1f)),
            startAngle = angle,
            sweepAngle = sweep,
            useCenter = false,
            topLeft = Offset(stroke / 2f, stroke / 2f),
            size = Size(size.width - stroke, size.height - stroke),
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
    }
}

/**
 * Floating round button showing watched/total with a progress ring. It is placed from saved
 * fractional coordinates and dragged through DragUnlockHandler. Like the dialog, it polls the
 * source every second, draws nothing once no ads are needed or progress is unlocked, and calls
 * onClick when tapped.
 */
@Composable
fun ReaderAdUnlockFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val refreshKey = remember { mutableStateOf(0) }
    val info = remember(readIntState(refreshKey)) { ReaderAdUnlockSource.createInfo() }
    val progress = remember(readIntState(refreshKey)) { ReaderAdUnlockSource.createProgress() }
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000L)
            writeIntState(refreshKey, readIntState(refreshKey) + 1)
        }
    }
    val totalAds = info.totalAds
    // Returns before anything is drawn, but the ticker above keeps running, so if the source later
    // reports ads still required, the button reappears on a later tick.
    if (totalAds <= 0 || progress.isUnlocked) return
    // Clamped so a watched count above the total fills the ring exactly and the label never
    // exceeds the total. totalAds is at least 1 past the return above, so the ratio never divides
    // by zero.
    val watchedAds = progress.watchedAds.coerceIn(0, totalAds)
    val progressRatio = watchedAds.toFloat() / totalAds.toFloat()
    val launchPreferences = remember { LaunchPreferences() }
    // Position is stored as fractions of the free travel range, not in pixels, so it maps onto any
    // container size. A missing or non-numeric stored value falls back to 0.96, near the right
    // edge, and an out-of-range value is clamped into 0 to 1.
    val fabXRatio =
        remember {
            mutableFloatStateOf(
                launchPreferences
                    .readPreference("reader_ad_unlock_float_x")
                    ?.toFloatOrNull()
                    ?.coerceIn(0f, 1f)
                    ?: 0.96f
            )
        }
    // Falls back to 0.62, a little below the middle of the vertical travel range.
    val fabYRatio =
        remember {
            mutableFloatStateOf(
                launchPreferences
                    .readPreference("reader_ad_unlock_float_y")
                    ?.toFloatOrNull()
                    ?.coerceIn(0f, 1f)
                    ?: 0.62f
            )
        }
    // The padding shrinks the constraints, so at its extremes the button stays 10 dp from the
    // sides and 18 dp from the top and bottom.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 10.dp, vertical = 18.dp)
    ) {
        val fabSize = 62.dp
        val density = LocalDensity.current
        // Travel range in pixels is the container size minus the button, floored at zero. Example:
        // 400 dp wide at density 2.5 gives (400 - 62) * 2.5 = 845 px, so a ratio of 0.96 places
        // the button at 811 px.
        val maxXPx = with(density) { (maxWidth - fabSize).coerceAtLeast(0.dp).toPx() }
        val maxYPx = with(density) { (maxHeight - fabSize).coerceAtLeast(0.dp).toPx() }
        // Recreated when the travel range changes, for example after a rotation, so drags use the
        // current bounds. It is handed the preferences and both ratio states.
        val dragHandler = remember(launchPreferences, maxXPx, maxYPx) {
            DragUnlockHandler(launchPreferences, fabXRatio, fabYRatio, maxXPx, maxYPx)
        }
        // pointerInput is keyed on the two bounds, with dragHandler as its handler; when either
        // bound changes, the gesture input restarts.
        Box(
            modifier = Modifier
                .offset {
                    // The offset lambda reads the ratios at placement time, so a ratio change
                    // moves the button without recomposing it.
                    IntOffset(
                        x = (fabXRatio.floatValue * maxXPx).roundToInt(),
                        y = (fabYRatio.floatValue * maxYPx).roundToInt()
                    )
                }
                .size(fabSize)
                .pointerInput(maxXPx, maxYPx, dragHandler)
                .clip(CircleShape)
                .background(Color(0xF20F1A14))
                .clickable(role = Role.Button, onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Always draws the full grey track, then an accent arc clockwise from 12 o'clock. For
            // example, 2 of 5 watched sweeps 144 degrees; with nothing watched, the accent arc is
            // not drawn.
            Canvas(modifier = Modifier.fillMaxSize().padding(4.dp)) {
                val strokeWidth = 3.dp.toPx()
                drawArc(
                    color = Color(0xFF2B3A32),
                    startAngle = -90f,
                    sweepAngle = 360f,
                    useCenter = false,
                    style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                )
                if (progressRatio > 0f) {
                    drawArc(
                        color = accentColor,
                        startAngle = -90f,
                        sweepAngle = progressRatio * 360f,
                        useCenter = false,
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Round)
                    )
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "$watchedAds/$totalAds",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.White
                )
                Text(
                    text = "免广告",
                    fontSize = 8.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = accentColor
                )
            }
        }
    }
}
