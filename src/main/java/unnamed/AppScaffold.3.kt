package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priratra.chengziqipao.BookSummary
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

// Icon drawing, small state helpers and a cover block.
// getCountdownSeconds and setPage are declared elsewhere in the package.
fun DrawScope.drawIcon(selected: Boolean, backgroundColor: Color, kind: IconKind, color: Color) {
    // Selected icons use a heavier 2.2dp stroke instead of 1.65dp, so the outline thickens along
    // with the highlight.
    val stroke = 1.65.dp.toPx().let { if (selected) 2.2.dp.toPx() else it }
    val s = Stroke(width = stroke, cap = StrokeCap.Round, join = StrokeJoin.Round)
    val w = size.width
    val h = size.height
    val min = minOf(w, h)
    // The highlight radius is 0.48 of the shorter side, so its 0.96 diameter always fits inside
    // the canvas, e.g. 23.04px on a 24px square.
    if (selected) drawCircle(color = backgroundColor, radius = min * 0.48f, center = Offset(w * 0.5f, h * 0.5f))
    when (kind) {
        IconKind.Bookstore -> {
            val book = Path().apply {
                // The two pages mirror each other about x = 0.5 and meet at the spine line drawn
                // below.
                moveTo(w * 0.18f, h * 0.25f); quadraticBezierTo(w * 0.34f, h * 0.18f, w * 0.5f, h * 0.3f)
                lineTo(w * 0.5f, h * 0.78f); quadraticBezierTo(w * 0.34f, h * 0.66f, w * 0.18f, h * 0.74f); close()
            }
            val book2 = Path().apply {
                moveTo(w * 0.82f, h * 0.25f); quadraticBezierTo(w * 0.66f, h * 0.18f, w * 0.5f, h * 0.3f)
                lineTo(w * 0.5f, h * 0.78f); quadraticBezierTo(w * 0.66f, h * 0.66f, w * 0.82f, h * 0.74f); close()
            }
            drawPath(book, color, style = s); drawPath(book2, color, style = s)
            drawLine(color, Offset(w * 0.5f, h * 0.3f), Offset(w * 0.5f, h * 0.78f), stroke, StrokeCap.Round)
        }
        IconKind.Bookshelf -> {
            // The top is pushed down by the same amount the height shrinks, so all three spines
            // end at 0.81 of the height and only their tops are staggered.
            drawRoundRect(color, Offset(w * 0.24f, h * 0.25f + h * 0.07f), Size(w * 0.15f, h * 0.56f - h * 0.07f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawRoundRect(color, Offset(w * 0.43f, h * 0.25f), Size(w * 0.18f, h * 0.56f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawRoundRect(color, Offset(w * 0.65f, h * 0.25f + h * 0.14f), Size(w * 0.14f, h * 0.56f - h * 0.14f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.47f, h * 0.39f), Offset(w * 0.56f, h * 0.39f), stroke, StrokeCap.Round)
            drawLine(color, Offset(w * 0.68f, h * 0.52f), Offset(w * 0.75f, h * 0.52f), stroke, StrokeCap.Round)
        }
        IconKind.Welfare -> {
            drawRoundRect(color, Offset(w * 0.23f, h * 0.48f), Size(w * 0.54f, h * 0.33f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.5f, h * 0.48f), Offset(w * 0.5f, h * 0.81f), stroke, StrokeCap.Round)
            drawLine(color, Offset(w * 0.23f, h * 0.6f), Offset(w * 0.77f, h * 0.6f), stroke, StrokeCap.Round)
            val bow = CornerRadius(6.dp.toPx(), 6.dp.toPx())
            // The two bow loops share the edge at x = 0.5, above the vertical ribbon line.
            drawRoundRect(color, Offset(w * 0.31f, h * 0.28f), Size(w * 0.19f, h * 0.18f), bow, s)
            drawRoundRect(color, Offset(w * 0.5f, h * 0.28f), Size(w * 0.19f, h * 0.18f), bow, s)
        }
        IconKind.ChuanShu -> {
            drawRoundRect(color, Offset(w * 0.22f, h * 0.34f), Size(w * 0.56f, h * 0.46f), CornerRadius(3.dp.toPx(), 3.dp.toPx()), s)
            drawLine(color, Offset(w * 0.5f, h * 0.34f), Offset(w * 0.5f, h * 0.8f), stroke, StrokeCap.Round)
            val star = Path().apply {
                // The eight points alternate between tips and inner corners around (0.78, 0.26).
                moveTo(w * 0.78f, h * 0.12f); lineTo(w * 0.82f, h * 0.22f); lineTo(w * 0.92f, h * 0.26f); lineTo(w * 0.82f, h * 0.3f)
                lineTo(w * 0.78f, h * 0.4f); lineTo(w * 0.74f, h * 0.3f); lineTo(w * 0.64f, h * 0.26f); lineTo(w * 0.74f, h * 0.22f); close()
            }
            drawPath(star, color, style = s)
        }
        IconKind.Settings -> {
            // The gear centre sits at 0.52 of the height, slightly below the middle.
            val center = Offset(w * 0.5f, h * 0.52f)
            val inner = min * 0.39f
            val outer = min * 0.32f
            // Eight gear teeth, one every 45 degrees
            repeat(8) { i ->
                val a = (i * (PI / 4)).toFloat()
                // Each tooth runs outward from 0.32 to 0.39 of the shorter side, clear of the 0.27
                // body ring; on a 24px square that is 7.68px to 9.36px against a 6.48px ring.
                drawLine(color, Offset(center.x + cos(a) * outer, center.y + sin(a) * outer), Offset(center.x + cos(a) * inner, center.y + sin(a) * inner), stroke, StrokeCap.Round)
            }
            drawCircle(color, min * 0.27f, center = center, style = s)
            drawCircle(color, min * 0.095f, center = center, style = s)
        }
    }
}

@Composable fun CoverBlock(text: String, modifier: Modifier = Modifier, circle: Boolean = false) {
    // Only the first four characters are shown, and they wrap to at most two lines before an
    // ellipsis.
    Box(modifier.clip(if (circle) CircleShape else RoundedCornerShape(8.dp)).background(Brush.linearGradient(listOf(Color(0xFFB62323), Color(0xFFE0B044), Color(0xFF2D2F31)))).padding(8.dp), contentAlignment = Alignment.Center) { Text(text.take(4), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis) }
}

// A position outside the string counts as enabled
fun isEnabledAt(s: String, index: Int): Boolean = (s.getOrElse(index) { '1' } == '1')

@Composable fun RowScope.countdownLabel(state: MutableState<Int>) {
    // Any positive value shows as seconds; zero or a negative value shows the fixed label instead.
    Text(if (getCountdownSeconds(state) > 0) "${getCountdownSeconds(state)}s" else "立即开启", fontSize = 14.sp, softWrap = false, maxLines = 1)
}

fun MutableState<BookSummary>.setSummary(summary: BookSummary) { value = summary }

fun MutableState<Int>.setDays(days: Int) { value = days }

/**
 * Resetting always returns to PageState.Main through setPage.
 */
fun MutableState<PageState>.reset() { setPage(this, PageState.Main) }
