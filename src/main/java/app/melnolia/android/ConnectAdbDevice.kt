/*
 * Runs the auto-connect on the IO dispatcher and writes one outcome line to the log state:
 * connected, not connected, or failed with the error message.
 */
package app.melnolia.android

import androidx.compose.runtime.MutableState
import app.melnolia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun connectAdbDevice(
    activity: AdbBootstrapActivity,
    log: MutableState<String>,
) {
    // A thrown error becomes a log line instead of propagating; a null message logs as empty text.
    runCatching {
        withContext(Dispatchers.IO) {
            autoConnectInBackground(activity)
        }
    }.onSuccess { connected ->
        activity.appendLog(
            log,
            if (connected) activity.getString(R.string.adbb_connected) else activity.getString(R.string.adbb_connect_false),
        )
    }.onFailure { error ->
        activity.appendLog(log, activity.getString(R.string.adbb_connect_failed, error.message.orEmpty()))
    }
}
