/*
 * Pairs with an ADB device from three text fields: pairWithDevice trims them and calls
 * MelnoliaAdb's pairDevice on the calling thread, while pairAdbDevice moves that blocking call
 * onto the IO dispatcher and reports the outcome to a log state.
 */
package app.melnolia.android

import androidx.compose.runtime.MutableState
import app.melnolia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun pairWithDevice(
    activity: AdbBootstrapActivity,
    host: MutableState<String>,
    pairPort: MutableState<String>,
    code: MutableState<String>,
) {
    val ad = MelnoliaAdb.getInstance(activity.applicationContext)
    // A port that is not an integer makes toInt throw here, which the runCatching in pairAdbDevice
    // turns into a failure log entry.
    ad.pairDevice(
        host.value.trim(),
        pairPort.value.trim().toInt(),
        code.value.trim(),
    )
}

internal suspend fun pairAdbDevice(
    activity: AdbBootstrapActivity,
    host: MutableState<String>,
    pairPort: MutableState<String>,
    code: MutableState<String>,
    log: MutableState<String>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            pairWithDevice(
                activity = activity,
                host = host,
                pairPort = pairPort,
                code = code,
            )
        }
    }.onSuccess {
        activity.appendLog(
            log,
            activity.getString(
                R.string.adbb_paired,
                "${host.value}:${pairPort.value}",
            ),
        )
    }.onFailure { error ->
        activity.appendLog(log, activity.getString(R.string.adbb_pair_failed, error.message.orEmpty()))
    }
}
