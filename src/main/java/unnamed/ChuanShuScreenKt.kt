/*
 * Draws a full-screen page with a cropped remote background, a dimming layer and a centred rounded
 * card holding a title, a status line and one caller-driven button. watchChuanShuAd is a click
 * helper that gates a rewarded ad on a cooldown held in MutableState and flags the reward in
 * another.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.MutableState
import coil3.compose.AsyncImage
import com.priratra.chengziqipao.AdManager

@Composable
fun ChuanShuScreen(
    buttonText: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // ContentScale.Crop scales the image to cover the whole box and trims what overflows,
        // keeping the aspect ratio.
        AsyncImage(
            model = "https://assets.example/welfareBg/chuanshu_bg.png",
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Drawn after the image, this translucent black layer sits on top of it and dims it behind
        // the card.
        Box(modifier = Modifier.fillMaxSize().background(Color(0x66000000)))

        // Modifier order matters here: the first padding is an outer margin applied before
        // clipping, and the second is inner spacing inside the white rounded background.
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xF7FFFFFF))
                .padding(horizontal = 24.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "穿书",
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF8A6D2F)
            )
            Spacer(modifier = Modifier.height(18.dp))
            Text(
                text = "穿书世界正在全力构建中",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = Color(0xFF333333),
                textAlign = TextAlign.Center
            )


            Spacer(modifier = Modifier.height(28.dp))
            // When enabled is false, the button ignores clicks and uses the grey disabled colours.
            Button(
                onClick = onClick,
                modifier = Modifier
                    .height(44.dp)
                    .widthIn(min = 168.dp),
                enabled = enabled,
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFE9B91F),
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFFCCCCCC),
                    disabledContentColor = Color.White
                )
            ) {
                Text(
                    text = buttonText,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// 冷却中不再弹广告；开始时冷却按设定时长重新计时
fun watchChuanShuAd(
    adManager: AdManager,
    adCooldown: MutableState<Int>,
    adCooldownDuration: MutableState<Int>,
    updateRewarded: MutableState<Boolean>
) {
    // An ad is shown only when the cooldown has expired. The counter is never lowered here, so it
    // must return to 0 elsewhere.
    if (adCooldown.value == 0) {
        // For example, a duration of 30 sets the cooldown to 30, and calls do nothing until it is
        // back to 0. A duration of 0 leaves the cooldown at 0, so no cooldown applies.
        if (adCooldownDuration.value > 0) {
            adCooldown.value = adCooldownDuration.value
        }
        // Only the first callback sets updateRewarded; the second does nothing.
        adManager.showRewardedAd("REWARDED_CHUANSHU_UPDATE", { updateRewarded.value = true }, { })
    }
}
