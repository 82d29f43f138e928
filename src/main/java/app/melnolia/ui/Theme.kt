/*
 * Wraps content in a Material 3 theme using the stock dark or light color scheme, inside a
 * full-size Surface that gives everything a themed background and content color.
 */
package app.melnolia.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.melnolia.core.ThemeMode

/** Material 3 theme, light or dark as [themeMode] asks; SYSTEM follows the phone. */
@Composable
fun MelnoliaTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        // SYSTEM reads the device's dark setting during composition, so the result tracks that
        // setting.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme()) {
        Surface(Modifier.fillMaxSize(), content = content)
    }
}
