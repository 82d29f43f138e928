/*
 * Provides the contents of two rows on the home screen as composable lambdas with a RowScope
 * receiver, held once in a singleton object. Both show semibold titleMedium text read from string
 * resources, and the settings row adds a leading icon before its text.
 */
package app.melnolia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.melnolia.resources.Res
import app.melnolia.resources.home_discover_iaf
import app.melnolia.resources.settings_title

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsHomeScreen {
  /**
   * The icon is sized 22 dp and followed by a 10 dp spacer, which sets it apart from the title.
   * Its null content description leaves the title as the only spoken label in this row.
   */
  internal val settingsRow: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Settings,
      contentDescription = null,
      modifier = Modifier.size(size = 22.dp)
    )
    Spacer(modifier = Modifier.width(width = 10.dp))
    Text(
      text = stringResource(Res.string.settings_title),
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.titleMedium
    )
  }

  internal val discoverRow: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(Res.string.home_discover_iaf),
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.titleMedium
    )
  }
}
