/*
 * Gathers the fixed labels and icons of the settings screen as composable lambdas kept once in a
 * singleton object. These are a back icon, update and dash action labels, DPI step icons, and a
 * title with a cancel label for each of three settings. Titles take no receiver, while the
 * RowScope labels fit row content such as buttons. Nothing is captured, so every value that varies
 * must come from resources or constants read at composition.
 */
package app.melnolia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import app.melnolia.core.DashDpi
import app.melnolia.resources.Res
import app.melnolia.resources.common_back
import app.melnolia.resources.common_cancel
import app.melnolia.resources.settings_app_to_display
import app.melnolia.resources.settings_dash_disable
import app.melnolia.resources.settings_dash_set_up
import app.melnolia.resources.settings_dpi_decrease
import app.melnolia.resources.settings_dpi_increase
import app.melnolia.resources.settings_map_layout_size
import app.melnolia.resources.settings_margin_color
import app.melnolia.resources.settings_update_get

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsSettingsScreen {
  /**
   * The AutoMirrored arrow flips in right-to-left layouts. Its localized description is what
   * accessibility services announce for this icon, which has no text of its own.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.AutoMirrored.Filled.ArrowBack,
      contentDescription = stringResource(Res.string.common_back),
      tint = MaterialTheme.colorScheme.onSurface
    )
  }

  internal val updateGetLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.settings_update_get), fontWeight = FontWeight.SemiBold)
  }

  internal val dashDisableLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.settings_dash_disable))
  }

  internal val dashSetUpLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.settings_dash_set_up))
  }

  /**
   * The step is a format argument fixed when this lambda is built. Because nothing is captured, the
   * description cannot follow a value that changes at runtime. Keep it matched with the increase
   * label.
   */
  internal val dpiDecreaseIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Remove,
      contentDescription = stringResource(Res.string.settings_dpi_decrease, DashDpi.STEP)
    )
  }

  /**
   * Passes the same DashDpi.STEP as the decrease icon, so the two descriptions always name one
   * step size. A different step for either direction would need both lambdas changed.
   */
  internal val dpiIncreaseIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Add,
      contentDescription = stringResource(Res.string.settings_dpi_increase, DashDpi.STEP)
    )
  }

  internal val marginColorTitle: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.settings_margin_color))
  }

  /**
   * The three cancel labels are separate lambdas with identical content, all using the shared
   * common_cancel string. Changing that one resource therefore changes the cancel text of all
   * three settings together.
   */
  internal val marginColorCancel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.common_cancel))
  }

  internal val mapLayoutSizeTitle: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.settings_map_layout_size))
  }

  internal val mapLayoutSizeCancel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.common_cancel))
  }

  internal val appToDisplayTitle: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.settings_app_to_display))
  }

  internal val appToDisplayCancel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.common_cancel))
  }
}
