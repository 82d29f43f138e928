/*
 * Holds the skip and continue labels for onboarding as RowScope composable lambdas in a singleton
 * object, each reading its text from string resources when composed.
 */
package app.melnolia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import app.melnolia.resources.Res
import app.melnolia.resources.onboarding_continue
import app.melnolia.resources.onboarding_skip

import org.jetbrains.compose.resources.stringResource

object ComposableSingletonsOnboardingScreen {
  /**
   * Skip uses the muted onSurfaceVariant colour at default weight, while continue below is
   * semibold titleMedium, so the forward action stands out.
   */
  internal val skipLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(Res.string.onboarding_skip),
      color = MaterialTheme.colorScheme.onSurfaceVariant
    )
  }

  internal val continueLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(Res.string.onboarding_continue),
      fontWeight = FontWeight.SemiBold,
      style = MaterialTheme.typography.titleMedium
    )
  }
}
