/*
 * A gate screen that must count config.requiredCount rewarded-ad views before it calls
 * onAdCompleted. All progress lives in remembered MutableState holders that the composable passes
 * to tryShowRewardAd; that function guards against re-entry, starts the ad, and counts each
 * completion. Effects keyed on that state reload the ad after every view, advance the hint text,
 * run the cooldown countdown and time out a stuck load. The background image is chosen by indexing
 * config.imageList with the view count, falling back to imageOfAds and then openScreenImage, and
 * the last URL that loaded is drawn underneath while a new one loads. In external mode the screen
 * adds a title, a progress bar, a button and hint lines; otherwise it shows only the pulsing
 * initializing text while preloading.
 */
package unnamed

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import com.priratra.chengziqipao.AdManager
import com.priratra.chengziqipao.backgroundImageUrls
import kotlinx.coroutines.delay

/**
 * Content of the external-mode Button: a gradient pill that fills the button. It shows the
 * configured button text when idle, and a small white spinner while either the cooldown
 * (rewardShowing) or an ad load (adLoading) is active. It is a RowScope extension because Button's
 * content lambda runs in RowScope.
 */
@Composable
private fun RowScope.titleOrSpinner(
    config: AdInfo,
    rewardShowing: MutableState<Boolean>,
    adLoading: MutableState<Boolean>
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.horizontalGradient(
                    colors = listOf(
                        Color(0xFFFF6B6B),
                        Color(0xFFFF8E53)
                    )
                ),
                shape = RoundedCornerShape(28.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        if (!rewardShowing.value && !adLoading.value) {
            Text(
                text = config.externalModeButtonText,
                modifier = Modifier.align(Alignment.Center),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        } else {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(24.dp)
                    .align(Alignment.Center),
                color = Color.White,
                strokeWidth = 2.dp
            )
        }
    }
}

// A server count of 0 or less counts as 3, as AdConfig counts it, so the page can always finish.
private val AdInfo.requiredCount: Int
    get() = if (serverNumberOfAds > 0) serverNumberOfAds else 3

/**
 * Starts one rewarded view if no cooldown, load or preload is in progress and the count is not yet
 * reached. It is shared by the full-screen tap handler and the external-mode button, so both paths
 * use the same guards.
 */
private fun tryShowRewardAd(
    config: AdInfo,
    adManager: AdManager,
    rewardShowing: MutableState<Boolean>,
    adLoading: MutableState<Boolean>,
    preloading: MutableState<Boolean>,
    attempts: MutableState<Int>,
    countdown: MutableState<Int>,
    onAdCompleted: () -> Unit
) {
    // Blocks double taps, taps during the cooldown, and taps while the preload effect is still
    // polling for a ready ad.
    if (rewardShowing.value || adLoading.value || preloading.value) return
    // Once the required count is reached, further taps do nothing, so onAdCompleted is reached
    // through the callback only.
    if (attempts.value >= config.requiredCount) return

    // 显示进度条和倒计时
    if (config.buttonCooldown > 0) {
        // rewardShowing stays true until the countdown effect drops it at zero. For example, a
        // cooldown of 5 keeps the button disabled for about 5 s. A cooldown of 0 or less leaves it
        // false.
        rewardShowing.value = true
        countdown.value = config.buttonCooldown
    }

    // Cleared either by the completion callback or by the 10-second timeout effect in PreAdScreen.
    adLoading.value = true

    // The callback increments attempts without inspecting any result, so every invocation counts
    // as one view. Clearing adLoading here also cancels the pending 10-second timeout, because
    // that effect is keyed on adLoading.
    adManager.showRewardedAd("REWARDED_OUT") {
        adLoading.value = false
        attempts.value = attempts.value + 1

        // 如果次数已满，自动进入下一步
        if (attempts.value >= config.requiredCount) {
            // Example: with requiredCount 3, the callback that moves attempts from 2 to 3 marks
            // the pre-ad as watched and calls onAdCompleted. The attempts guard then stops any
            // further ad from starting.
            AdConfigReader.markPreAdWatched()
            onAdCompleted()
        }
    }
}

/**
 * Gate screen that needs config.requiredCount rewarded views before onAdCompleted. With the
 * external-mode button off the whole screen is the tap target; otherwise only the button starts an ad.
 */
@Composable
fun PreAdScreen(
    config: AdInfo,
    adManager: AdManager,
    onAdCompleted: () -> Unit
) {
    // Only grows, by one per completion callback. It drives the background image index, the hint
    // text, the progress bar width, and a fresh ad preload.
    val attempts = remember { mutableStateOf(0) }
    val rewardShowing = remember { mutableStateOf(false) }
    var countdown = remember { mutableStateOf(0) }
    val hintText = remember { mutableStateOf("") }
    val adLoading = remember { mutableStateOf(false) }
    // Starts true, so the first frames show the pulsing text and taps are ignored until the first
    // preload pass finishes.
    val preloading = remember { mutableStateOf(true) }

    // 呼吸动画
    val initAnim = rememberInfiniteTransition(label = "initAnim")
    // Pulses between 0.4 and 1 alpha every 700 ms and back. The value is read inside
    // drawWithContent, so only the preloading text redraws with it.
    val alphaValue by initAnim.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(animation = tween(700), repeatMode = RepeatMode.Reverse),
        label = "initAlpha"
    )

    // 描边+填充文字测量
    val density = LocalDensity.current
    // Two layouts of the same text are drawn at the same offset: the stroked one first, then the
    // filled one on top, giving white text with a dark outline.
    val textMeasurer = rememberTextMeasurer()
    val strokeWidth = with(density) { 2.dp.toPx() }
    val strokeTextLayout = textMeasurer.measure(
        text = "初始化中",
        style = TextStyle(
            fontSize = 26.sp,
            fontWeight = FontWeight.Black,
            drawStyle = Stroke(
                width = strokeWidth,
                join = StrokeJoin.Round
            )
        )
    )
    val fillTextLayout = textMeasurer.measure(
        text = "初始化中",
        style = TextStyle(
            fontSize = 26.sp,
            fontWeight = FontWeight.Black
        )
    )

    // 根据已观看次数更新提示语
    LaunchedEffect(attempts.value) {
        // Shows the hint for the most recent view, clamped to the list. Example with 2 hints:
        // attempts 0 or 1 gives index 0, and attempts 2 or more gives index 1. With no hints,
        // hintText keeps its previous value, initially empty.
        val hints = config.popupWords
        if (hints.isNotEmpty()) {
            val idx = (attempts.value - 1).coerceAtLeast(0).coerceAtMost(hints.size - 1)
            hintText.value = hints[idx]
        }
    }

    // 预加载激励视频
    LaunchedEffect(attempts.value) {
        // Keyed on attempts, so it runs at first composition and again after every completed view.
        // While it runs, taps are rejected and the pulsing text replaces the button.
        preloading.value = true
        adManager.preloadRewardAd()
        var retryCount = 0
        // Polls every 500 ms up to 20 times, so it waits about 10 s at most. preloading is cleared
        // afterwards even if the ad never became ready. If attempts changes mid-poll, this run is
        // cancelled and a new one starts.
        while (!adManager.isRewardAdReady() && retryCount < 20) {
            delay(500)
            retryCount++
        }
        preloading.value = false
    }

    // 预加载背景图
    LaunchedEffect(config) {
        // runCatching swallows any exception from building the URL list or prefetching, so a
        // failure there does not reach the screen.
        runCatching {
            val imagesToPrefetch = config.backgroundImageUrls()
            prefetchCovers(imagesToPrefetch)
        }
    }

    // 动态倒计时
    LaunchedEffect(countdown.value) {
        // Each decrement changes the key, which relaunches this effect, so the countdown advances
        // one step per second. Example: a cooldown of 3 goes 3, 2, 1, 0 over about 3 s, and at 0
        // rewardShowing is cleared, re-enabling the button.
        if (countdown.value > 0) {
            delay(1000)
            countdown.value--
            if (countdown.value == 0) {
                rewardShowing.value = false
            }
        }
    }

// 安全网：广告加载超时（10秒后强制取消加载状态）
    LaunchedEffect(adLoading.value) {
        // If the callback clears adLoading first, the key change cancels this delay. Otherwise,
        // after 10 s the load state is dropped without counting a view, so the user can tap again.
        if (adLoading.value) {
            delay(10000)
            adLoading.value = false
        }
    }

    // 预加载所有图片URL
    val backgroundImage = remember { mutableStateOf<String?>(null) }
    // Needed for Coil's singleton loader and for the request builders below.
    val context = LocalContext.current
    // Uses the same three fields the background layer picks from, and reruns only when one of them
    // changes.
    LaunchedEffect(
        config.imageList,
        config.imageOfAds,
        config.openScreenImage
    ) {
        val imagesToPrefetch = mutableListOf<String>()
        imagesToPrefetch.addAll(config.imageList)
        if (config.imageOfAds.isNotEmpty()) imagesToPrefetch.add(config.imageOfAds)
        if (config.openScreenImage.isNotEmpty()) imagesToPrefetch.add(config.openScreenImage)

        // 过滤有效URL并预加载
        imagesToPrefetch.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }?.let { validUrls ->
            val imageLoader = SingletonImageLoader.get(context)
            // Each URL becomes an enqueued request on Coil's app-wide loader. The result is not
            // used here; the requests only warm Coil's caches for the AsyncImage calls below.
            validUrls.forEach { url ->
                val request = ImageRequest.Builder(context)
                    .data(url)
                    .build()
                imageLoader.enqueue(request)
            }
        }
    }

    // 主容器 - 可点击
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = !config.isExternalModeButtonEnabled,
                onClick = {
                    tryShowRewardAd(
                        config, adManager, rewardShowing, adLoading,
                        preloading, attempts, countdown,
                        onAdCompleted
                    )
                }
            )
    ) {
        // 当前次数对应的图片，优先使用背景图
        val currentImage = config.imageList.getOrNull(attempts.value)
            ?: config.imageOfAds.takeIf { it.isNotEmpty() }
            ?: config.openScreenImage.takeIf { it.isNotEmpty() }

        // 底色层（仅在最底层）
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF1A1A2E))
        )

        // 背景图层
        currentImage?.let { url ->
            // 显示上一张已加载的背景图
            backgroundImage.value?.takeIf { it != url }?.let { fallbackUrl ->
                AsyncImage(
                    model = fallbackUrl,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // 显示主图
            AsyncImage(
                model = url,
                contentDescription = "广告背景",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { backgroundImage.value = url }
            )
        }

        // Darkens the background image most at the top (alpha 0.3) and least at the bottom (0.1).
        // This applies only in external mode, where text is drawn over it.
        if (config.isExternalModeButtonEnabled) {
            // 半透明渐变遮罩
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Black.copy(alpha = 0.3f),
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.1f)
                            )
                        )
                    )
            )
        }

        // 装饰性背景元素
        Box(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // 绘制简单装饰圆形
                    drawCircle(
                        color = Color(0xFFFFD700).copy(alpha = 0.3f),
                        radius = 60f,
                        center = Offset(size.width + 30f, -30f)
                    )
                    // Like the first circle, its center lies outside the canvas (20 px left, 100
                    // px above the bottom), so only part of it shows. Radii and offsets are in
                    // pixels, not dp.
                    drawCircle(
                        color = Color(0xFFFFD700).copy(alpha = 0.2f),
                        radius = 40f,
                        center = Offset(-20f, size.height - 100f)
                    )
                }
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The progress bar's foreground width is attempts / requiredCount of 280 dp. For
            // example, 1 of 3 fills about 93 dp and 0 fills nothing. The attempts guard keeps the
            // fraction at 1 or less.
            if (config.isExternalModeButtonEnabled) {
                // 显示引导语（无次数显示）
                val guidanceText = config.titleOfAds

                // Both paddings sit inside the background, so the pill has 12 dp above the text
                // and 22 dp below it.
                Text(
                    text = guidanceText,
                    modifier = Modifier
                        .background(
                            Color(0x80000000),
                            RoundedCornerShape(20.dp)
                        )
                        .padding(horizontal = 24.dp, vertical = 12.dp)
                        .padding(top = 0.dp, bottom = 10.dp),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                // 进度条
                Box(
                    modifier = Modifier
                        .width(280.dp)
                ) {
                    // 进度条背景
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(8.dp)
                            .background(
                                Color.White.copy(alpha = 0.3f),
                                RoundedCornerShape(4.dp)
                            )
                    )

                    // 进度条前景
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(attempts.value.toFloat() / config.requiredCount)
                            .height(8.dp)
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFFFFD700),
                                        Color(0xFFFFA500)
                                    )
                                ),
                                shape = RoundedCornerShape(4.dp)
                            )
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))
            }

            // 主按钮 - 根据状态显示 (初始化/看广告)
            // 预加载中显示初始化提示
            if (preloading.value) {
                // Text with an empty string has no width of its own, and drawWithContent never
                // calls drawContent. The two prepared layouts are drawn centered on this node, and
                // the column centers the node. Its 56 dp height matches the Button, so swapping
                // between them keeps the column's height.
                Text(
                    text = "",
                    modifier = Modifier
                        .height(56.dp)
                        .drawWithContent {
                            // Example: node width 0 and text width 104 px gives textX of -52,
                            // centering the text on the node.
                            val textX = (size.width - fillTextLayout.size.width) / 2f
                            val textY = (size.height - fillTextLayout.size.height) / 2f
                            // 绘制描边
                            drawText(
                                textLayoutResult = strokeTextLayout,
                                color = Color.Black.copy(alpha = alphaValue),
                                topLeft = Offset(textX, textY)
                            )
                            // 绘制填充
                            drawText(
                                textLayoutResult = fillTextLayout,
                                color = Color.White.copy(alpha = alphaValue),
                                topLeft = Offset(textX, textY)
                            )
                        },
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black
                )
            } else if (config.isExternalModeButtonEnabled) {
                // preloading is not part of the enabled check because this branch is only reached
                // when preloading is false. When external mode is off and preloading is over,
                // neither branch shows anything and the whole screen is the tap target.
                Button(
                    onClick = {
                        tryShowRewardAd(
                            config, adManager, rewardShowing, adLoading,
                            preloading, attempts, countdown,
                            onAdCompleted
                        )
                    },
                    modifier = Modifier
                        .width(120.dp)
                        .height(56.dp),
                    enabled = !rewardShowing.value && !adLoading.value &&
                            attempts.value < config.requiredCount,
                    shape = RoundedCornerShape(28.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (rewardShowing.value || adLoading.value) {
                            Color(0xFF666666)
                        } else {
                            // The transparent container lets the gradient from titleOrSpinner show
                            // as the button's color.
                            Color.Transparent
                        },
                        contentColor = Color.White
                    ),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    titleOrSpinner(
                        config,
                        rewardShowing,
                        adLoading
                    )
                }
            }

            // Preloading is checked first, so it takes priority over adLoading in the sub-hint.
            if (config.isExternalModeButtonEnabled) {
                // 稍后提示
                val subHint = when {
                    preloading.value -> "广告初始化中，请稍候..."
                    adLoading.value -> "广告加载中，请稍候..."
                    else -> "观看短视频即可解锁全部功能"
                }

                Text(
                    text = subHint,
                    modifier = Modifier
                        .padding(top = 36.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 16.sp
                )
            }

            // 提示语显示
            if (config.isExternalModeButtonEnabled && hintText.value.isNotEmpty()) {
                // Shown only once hintText has been set from a non-empty popupWords list.
                Text(
                    text = hintText.value,
                    modifier = Modifier
                        .padding(top = 8.dp),
                    color = Color(0xFFFFD700),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // 底部装饰条
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color(0xFFFFD700),
                            Color.Transparent
                        )
                    )
                )
                .align(Alignment.BottomCenter)
        )

    }
}
