package app.melnolia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.melnolia.core.UpdateInfo
import app.melnolia.resources.Res
import app.melnolia.resources.dialog_update_body
import org.jetbrains.compose.resources.stringResource

private typealias DialogLambdas = ComposableSingletonsDialogs

/** Warning before the first mirror start; it can only be acknowledged. */
@Composable
fun ExperimentalDialog(onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        icon = DialogLambdas.experimentalIcon,
        title = DialogLambdas.experimentalTitle,
        text = DialogLambdas.experimentalBody,
        confirmButton = { TextButton(onClick = onConfirm, content = DialogLambdas.experimentalAck) },
    )
}

/** Offers the newer release [info]: get it, or later. */
@Composable
fun UpdateDialog(info: UpdateInfo, onDownload: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = DialogLambdas.updateIcon,
        title = DialogLambdas.updateTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(Res.string.dialog_update_body, info.version))
                if (info.notes.isNotBlank()) Text(info.notes)
            }
        },
        confirmButton = { TextButton(onClick = onDownload, content = DialogLambdas.updateGet) },
        dismissButton = { TextButton(onClick = onDismiss, content = DialogLambdas.updateLater) },
    )
}
