/*
 * Supplies the icon, title, body and button-label slots for two dialogs, an experimental notice
 * and an update prompt, as stateless composable lambdas kept in a singleton object. Each text is
 * looked up with stringResource when its lambda is composed. Because no value is captured, the
 * text follows the current locale.
 */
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

object ComposableSingletonsDialogs {
  /**
   * Both icons in this object pass a null content description, which marks them as decorative, so
   * accessibility services skip them and the text slots must carry the meaning.
   */
  internal val experimentalIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Warning, contentDescription = null)
  }

  internal val experimentalTitle: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_title))
  }

  internal val experimentalBody: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_body))
  }

  /**
   * The labels with a RowScope receiver can only be passed where row content is expected, such as
   * a button's content slot. The titles and the body take no receiver, so they fit plain
   * composable slots.
   */
  internal val experimentalAck: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_experimental_ack))
  }

  internal val updateIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.SystemUpdate, contentDescription = null)
  }

  internal val updateTitle: @Composable () -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_title))
  }

  internal val updateGet: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_get))
  }

  internal val updateLater: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(Res.string.dialog_update_later))
  }
}
