/*
 * Force-stops the Garmin packages over adb off the main thread, posts a stopped or failed message
 * to garminMsg, then passes the caller's scope and state holders to the check callback so the
 * report is rebuilt.
 */
package app.melnolia.android.tmax

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Force-stop the Garmin bundle(s) over adb, then re-run the check so the report updates. */
internal suspend fun stopGarminAndRefresh(
    ctx: Context,
    garminMsg: MutableState<String>, scope: CoroutineScope,
    checking: MutableState<Boolean>, report: MutableState<GarminGuard.Report?>,
    check: (CoroutineScope, MutableState<Boolean>, Context, MutableState<GarminGuard.Report?>) -> Unit,
) {
    val stopped = withContext(Dispatchers.IO) { GarminGuard.forceStopViaAdb(ctx) }
    // An empty result from forceStopViaAdb selects the failure text.
    garminMsg.value = ctx.getString(
        if (stopped.isEmpty()) app.melnolia.R.string.tmax_garmin_stop_failed
        else app.melnolia.R.string.tmax_garmin_stopped
    )
    check(scope, checking, ctx, report)
}
