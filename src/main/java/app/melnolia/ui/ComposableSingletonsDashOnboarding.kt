/*
 * Holds the fixed visual pieces of the dash setup flow as composable lambdas stored in vals of a
 * singleton object, so each piece is built once and the same instance is handed out on every use.
 * Two heroes draw icons through IconHero and two draw drawables through ScreenshotHero. The others
 * are a text label, a close icon and an empty column slot.
 */
package app.melnolia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.TwoWheeler
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.melnolia.resources.Res
import app.melnolia.resources.dash_close_setup
import app.melnolia.resources.dash_code_label
import app.melnolia.resources.dash_step_dialog
import app.melnolia.resources.dash_step_toggle

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsDashOnboarding {
  internal val bikeHero: @Composable () -> Unit = {
    IconHero(
      icon = Icons.Filled.TwoWheeler
    )
  }

  internal val toggleScreenshot: @Composable () -> Unit = {
    ScreenshotHero(
      image = Res.drawable.dash_step_toggle
    )
  }

  internal val dialogScreenshot: @Composable () -> Unit = {
    ScreenshotHero(
      image = Res.drawable.dash_step_dialog
    )
  }

  internal val codeLabel: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dash_code_label))
  }

  internal val doneHero: @Composable () -> Unit = {
    IconHero(
      icon = Icons.Filled.CheckCircle
    )
  }

  /**
   * Unlike the heroes, this icon passes its own localized content description so accessibility
   * services can announce it. Its tint is read from MaterialTheme inside the lambda, so it follows
   * whatever theme is in effect where it is composed.
   */
  internal val closeIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Filled.Close,
      contentDescription = stringResource(Res.string.dash_close_setup),
      tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  // Empty column content
  internal val noActions: @Composable ColumnScope.() -> Unit = {
  }
}
