package app.melnolia.android

import android.content.Context
import androidx.compose.runtime.MutableState
import app.melnolia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveAndSpawnDash(
    activity: AdbBootstrapActivity,
    pkg: MutableState<String>,
    log: MutableState<String>,
) {
    // A blank package field falls back to the current foreground app; if that is also unknown,
    // nothing is spawned.
    val target = pkg.value.trim().ifBlank { activity.foregroundPackage() }
    if (target == null) {
        appendLog(log, activity.getString(R.string.adbb_no_fg))
        return
    }
    val intent = activity.packageManager.getLaunchIntentForPackage(target)
    val component = intent?.component?.flattenToString()
    if (component == null) {
        appendLog(log, activity.getString(R.string.adbb_no_launcher, target))
        return
    }
    appendLog(log, activity.getString(R.string.adbb_spawning, component))
    withContext(Dispatchers.IO) {
        runCatching {
            spawnDashServer(activity, "960 480 160 40 480 240", component)
        }.onSuccess {
            activity.runOnUiThread { appendLog(log, activity.getString(R.string.adbb_spawned)) }
        }.onFailure { e ->
            activity.runOnUiThread {
                appendLog(
                    log,
                    activity.getString(R.string.adbb_spawn_failed, e.message.orEmpty())
                )
            }
        }
    }
}

/**
 * Starts the dash server for [component] over the app's ADB session, with [args] (the numbers of
 * DashServer's argument layout) before the component; returns once the shell has backgrounded it.
 * With no live session (a new process, say) it first reconnects to the endpoint that last worked.
 */
internal fun spawnDashServer(context: Context, args: String, component: String) {
    // 通过 `pm path | grep | cut` 取 CLASSPATH，nohup 并把输出重定向到 /dev/null，在后台运行 DashServer
    val token = DashHelper.newToken(context.applicationContext)
    // 组件名用单引号包起来，避免 shell 展开其中的特殊字符
    val quotedComponent = "'" + component.replace("'", "'\\''") + "'"
    // The escaped \$( ) reaches the device shell unexpanded, so CLASSPATH is resolved
    // there to this app's base.apk.
    val cmd = "MELNOLIA_DASH_TOKEN=$token CLASSPATH=\$(pm path ${context.packageName} | grep base.apk | cut -d: -f2) " +
        "nohup app_process / app.melnolia.server.DashServer $args $quotedComponent " +
        ">/dev/null 2>&1 &"
    val ad = MelnoliaAdb.getInstance(context.applicationContext)
    ad.autoConnectDevice(context.applicationContext)
    val s = ad.openExecStream(cmd)
    // Draining the stream waits for the shell to exit; the server is backgrounded, so this
    // returns after launch.
    s.openInputStream().readBytes()
    s.close()
}
