/*
 * Supplies two icon slots as stored @Composable lambdas, each calling a private composable. One is
 * a 30 dp rounded back arrow and the other a 24 dp rounded close cross in near-opaque white, and
 * each carries a Chinese content description for screen readers.
 */
package unnamed

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal object ListenScreenComposables {

    @Composable
    private fun BackIconContent() {
        // With no tint given, Material3 draws the icon in the current local content color.
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Rounded.ArrowBack,
            contentDescription = "返回",
            modifier = androidx.compose.ui.Modifier.size(30.dp)
        )
    }

    /**
     * Held as a val on the object, so every caller gets the same lambda instance across
     * recompositions.
     */
    val backIconLambda: @Composable () -> Unit = {
        BackIconContent()
    }

    @Composable
    private fun CloseIconContent() {
        // The fixed white tint ignores the surrounding content color, and alpha 0.9f leaves the
        // icon slightly translucent.
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Rounded.Close,
            contentDescription = "关闭",
            modifier = androidx.compose.ui.Modifier.size(24.dp),
            tint = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.9f)
        )
    }

    val closeIconLambda: @Composable () -> Unit = {
        CloseIconContent()
    }
}
