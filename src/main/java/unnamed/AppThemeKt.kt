/*
 * Wraps AppScaffold in a Material 3 light color scheme with fixed primary and secondary colors and
 * a white background and surface, so everything inside AppScaffold reads these colors from
 * MaterialTheme.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun App() {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = Color(0xFFE9B91F),
            secondary = Color(0xFF2F3437),
            background = Color.White,
            surface = Color.White
        )
    ) {
        AppScaffold()
    }
}
