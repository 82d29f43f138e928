package app.melnolia.android.tmax

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.melnolia.android.AndroidSettingsStore
import app.melnolia.android.DashCast
import app.melnolia.android.DiagnosticLogs
import app.melnolia.android.sdl.SdlDashFeed
import app.melnolia.android.spawnDashServer
import app.melnolia.core.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.concurrent.thread
import kotlin.math.roundToInt

private typealias TmaxLambdas = ComposableSingletonsTmaxScreen

private const val WAZE = "com.waze"
private const val MAPS = "com.google.android.apps.maps"

/** Boolean flags the SDL session and the router gate read, shown as switches. */
private val FLAGS = listOf(
    TmaxPrefs.BLOCK_GARMIN_ROUTER, TmaxPrefs.AUTO_FORCE_STOP_GARMIN, TmaxPrefs.ECO_SCREEN,
    TmaxPrefs.AUTO_LAUNCH_ON_USB, TmaxPrefs.FORCE_LANDSCAPE, TmaxPrefs.ALLOW_SINGLE_APP,
    TmaxPrefs.VIDEO_FILL,
)

/** Runs [garminCheck] on the IO dispatcher and publishes its report; [checking] is true meanwhile. */
internal fun runGarminCheck(
    scope: CoroutineScope, checking: MutableState<Boolean>, ctx: Context,
    report: MutableState<GarminGuard.Report?>,
) {
    checking.value = true
    scope.launch {
        report.value = withContext(Dispatchers.IO) { garminCheck(ctx) }
        checking.value = false
    }
}

/**
 * Puts the launcher activity of [pkg] on the dash through the live SDL feed: off the main thread,
 * spawns the dash server for it at the feed's size over the app's ADB session, then promotes the
 * feed. The dash keeps its status screen (asking to lock the phone) until the app's first frame
 * arrives; when the spawn fails, the mirror stays on the dash.
 */
private fun showOnDash(ctx: Context, pkg: String) {
    val component = ctx.packageManager.getLaunchIntentForPackage(pkg)?.component?.flattenToString()
    val feed = SdlDashFeed.current
    if (component == null || feed == null) {
        Logger.d("tmax: cannot show $pkg on the dash — launcher=$component feed=${feed != null}")
        return
    }
    val dpi = AndroidSettingsStore(ctx).dashDpi()
    thread(isDaemon = true, name = "melnolia-tmax-dash") {
        val (w, h) = feed.size
        runCatching { spawnDashServer(ctx, "$w $h $dpi ${DashCast.JPEG_QUALITY} $w $h", component) }
            .onFailure { Logger.e("tmax: dash server for $pkg not started, the mirror stays on the dash", it) }
            .onSuccess { feed.promote(component) }
    }
}

/**
 * The TMAX panel: Waze / Maps on the dash, the setup wizard, the Garmin check / stop now / app
 * info, log export, the [TmaxPrefs] flags and tunables, and the live session status.
 */
@Composable
fun TmaxScreen(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var wizard by remember { mutableStateOf(false) }
    if (wizard) {
        TmaxWizard(onClose = { wizard = false }, modifier = modifier)
        return
    }
    val checking = remember { mutableStateOf(false) }
    val report = remember { mutableStateOf<GarminGuard.Report?>(null) }
    val garminMsg = remember { mutableStateOf("") }
    val status by TmaxStatus.state.collectAsState()
    val facts by DashIdentity.facts.collectAsState()
    Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { showOnDash(ctx, WAZE) }, content = TmaxLambdas.wazeLabel)
            Button(onClick = { showOnDash(ctx, MAPS) }, content = TmaxLambdas.mapsLabel)
            OutlinedButton(onClick = { wizard = true }, content = TmaxLambdas.wizardOpenLabel)
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = { runGarminCheck(scope, checking, ctx, report) },
                enabled = !checking.value,
                content = TmaxLambdas.garminCheckLabel,
            )
            OutlinedButton(
                onClick = { scope.launch { stopGarminAndRefresh(ctx, garminMsg, scope, checking, report, ::runGarminCheck) } },
                content = TmaxLambdas.garminStopNowLabel,
            )
            OutlinedButton(
                onClick = {
                    (report.value?.garminInstalled?.map { it.packageName } ?: GarminGuard.installedGarmin(ctx))
                        .firstOrNull()?.let { GarminGuard.openAppInfo(ctx, it) }
                },
                content = TmaxLambdas.garminOpenInfoLabel,
            )
        }
        GarminReport(report.value, garminMsg.value)
        OutlinedButton(onClick = { DiagnosticLogs.share(ctx) }, content = TmaxLambdas.exportLogsLabel)
        FLAGS.forEach { key ->
            var on by remember(key) { mutableStateOf(TmaxPrefs.get(ctx, key)) }
            Row(
                Modifier.fillMaxWidth().toggleable(on, role = Role.Switch) { on = it; TmaxPrefs.set(ctx, key, it) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(key, Modifier.weight(1f))
                Switch(checked = on, onCheckedChange = null)
            }
        }
        // 0 fps leaves the rate to the dash; the bitrate scale is 25–100 % of the dash's cap.
        TunableSlider(ctx, TmaxPrefs.VIDEO_FPS, 0, 0..60, 5)
        TunableSlider(ctx, TmaxPrefs.VIDEO_BITRATE_PCT, 100, 25..100, 5)
        Text(
            "phase=${status.phase} transport=${status.transport} hmi=${status.hmiLevel} vehicle=${status.vehicle} " +
                "video=${status.dashVideo} stream=${status.streamParams} garmin=${status.garminNote} " +
                "error=${status.lastError} reconnects=${status.reconnects}",
            style = MaterialTheme.typography.bodySmall,
        )
        Text(DashIdentity.describe(facts), style = MaterialTheme.typography.bodySmall)
    }
}

/** The Garmin check's [report] and the last stop's [message], as the panel and the wizard show them. */
@Composable
internal fun GarminReport(report: GarminGuard.Report?, message: String) {
    report?.let { r ->
        Text(
            "installed=${r.garminInstalled.map { it.packageName }} elected=${r.electedRouter?.packageName} " +
                "running=${r.runningRouters} conflict=${r.conflictLikely}",
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (message.isNotEmpty()) Text(message, style = MaterialTheme.typography.bodySmall)
}

/** An integer [TmaxPrefs] tunable on a slider over [range] in steps of [step]. */
@Composable
private fun TunableSlider(ctx: Context, key: String, default: Int, range: IntRange, step: Int) {
    var value by remember(key) { mutableIntStateOf(TmaxPrefs.getInt(ctx, key, default)) }
    Text("$key: $value")
    Slider(
        value = value.toFloat(),
        onValueChange = { value = it.roundToInt(); TmaxPrefs.setInt(ctx, key, value) },
        valueRange = range.first.toFloat()..range.last.toFloat(),
        steps = (range.last - range.first) / step - 1,
    )
}
