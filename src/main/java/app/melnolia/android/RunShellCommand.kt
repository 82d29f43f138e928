/*
 * Reads the device model over the shell on the IO dispatcher, then logs it or the failure message.
 */
package app.melnolia.android

import androidx.compose.runtime.MutableState
import app.melnolia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runShellCommand(
    activity: AdbBootstrapActivity,
    log: MutableState<String>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            readDeviceModel(activity)
        }
    }.onSuccess { model ->
        activity.appendLog(log, "✅ shell: ${model.trim()}")
    }.onFailure { error ->
        activity.appendLog(log, activity.getString(R.string.adbb_shell_failed, error.message.orEmpty()))
    }
}
