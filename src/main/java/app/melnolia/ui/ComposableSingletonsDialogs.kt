package app.melnolia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.melnolia.resources.Res
import app.melnolia.resources.dialog_experimental_ack
import app.melnolia.resources.dialog_experimental_body
import app.melnolia.resources.dialog_experimental_title
import app.melnolia.resources.dialog_update_get
import app.melnolia.resources.dialog_update_later
import app.melnolia.resources.dialog_update_title

import org.jetbrains.compose.resources.stringResource

/**
 * Each lambda here is created once and holds no state. The RowScope ones can only be passed where
 * a row-scoped content slot is expected.
 */
object `ComposableSingletons$DialogsKt` {
  /**
   * A null description marks this icon as decorative, so accessibility services skip it. The title
   * lambdas supply the readable text.
   */
  internal val `lambda$1299925098`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Warning, contentDescription = null)
  }

  internal val `lambda$329634091`: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_title))
  }

  internal val `lambda$-640656916`: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_body))
  }

  internal val `lambda$-1158723740`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_ack))
  }

  /**
   * Also decorative, for the same reason as the warning icon.
   */
  internal val `lambda$-37784866`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.SystemUpdate, contentDescription = null)
  }

  internal val `lambda$1798057981`: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_title))
  }

  internal val `lambda$-1635622748`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_get))
  }

  internal val `lambda$2036062946`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_later))
  }
}
