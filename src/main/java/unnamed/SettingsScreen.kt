package unnamed

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.priratra.chengziqipao.TextDetailActivity

// The text pages of the settings list; TextDetailActivity finds each body by its title.
private val settingsPages = listOf("关于我们", "用户协议", "隐私政策")

/** The settings tab: the text pages, then the app version. A row hands (title, content) to onAction. */
@Composable
fun settingsScreen(onAction: (String, String) -> Unit) {
    val version = getAppVersion()
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Text("设置", color = Color(0xFF222222), fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(20.dp))
        for (title in settingsPages) {
            settingsRow(title, "›", Modifier.clickable { onAction(title, "") })
        }
        settingsRow("当前版本", version, Modifier)
    }
}

@Composable
private fun settingsRow(title: String, value: String, modifier: Modifier) {
    Row(modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color(0xFF222222), fontSize = 16.sp)
        Spacer(Modifier.weight(1f))
        Text(value, color = Color(0xFF888888), fontSize = 15.sp)
    }
    HorizontalDivider(Modifier.padding(horizontal = 20.dp), color = Color(0xFFEAEAEA))
}

/**
 * The text-detail route: opens TextDetailActivity with the extras title and content, then leaves
 * the route, so back from the page returns to the screen that opened it.
 */
@Composable
fun showTextDetail(title: String, content: String, onBack: () -> Unit) {
    val context = LocalContext.current
    val back = rememberUpdatedState(onBack)
    LaunchedEffect(title, content) {
        context.startActivity(
            Intent(context, TextDetailActivity::class.java)
                .putExtra("title", title)
                .putExtra("content", content)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        back.value()
    }
}
