/*
 * Builds a Compose screen whose text fields and buttons run the ADB steps one at a time, with all
 * feedback collected in a single log string. The field values and the log are held with remember,
 * so they survive recomposition but not recreation of the activity. The pairing coordinator's
 * state is streamed into that log, while the other buttons launch suspend helpers in the screen's
 * coroutine scope and pass them the activity and the relevant states. foregroundPackage scans
 * recent usage events for the last app other than this one that came to the front.
 */
package app.melnolia.android

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Bootstrap screen for the app's ADB session: pair (by host, port and code, or with the endpoint
 * that wireless debugging advertises), connect, check the shell, spawn a package on the dash and
 * read the dash frames. Each step writes one line to the log below the buttons.
 */
class AdbBootstrapActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { Surface { BootstrapScreen() } } }
    }

    @Composable
    private fun BootstrapScreen() {
        val host = remember { mutableStateOf("") }
        val pairPort = remember { mutableStateOf("") }
        val code = remember { mutableStateOf("") }
        val pkg = remember { mutableStateOf("") }
        val log = remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()
        // Captured here because inside scope.launch the receiver this is the CoroutineScope, not
        // the activity.
        val activity = this
        // The pairing assistant reports through its state; each change becomes a log line.
        LaunchedEffect(Unit) {
            // Keyed on Unit, the collector starts once when the screen enters composition and is
            // cancelled when it leaves. Because a StateFlow hands over its current value first,
            // the state at that moment is logged at once. A null message leaves a trailing space,
            // which trim removes.
            AdbPairingCoordinator.state.collect { appendLog(log, "pairing: ${it.stage} ${it.message.orEmpty()}".trim()) }
        }
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Not launched in scope: the coordinator does its discovery in its own background
                // scope, so this call returns at once.
                Button(onClick = { AdbPairingCoordinator.start(activity) }, content = AdbBootstrapActivitySingletons.startPairingLabel)
                // The code field is read at click time. A blank code, or no endpoint found yet,
                // moves the coordinator to its error state, and the collector above logs that.
                Button(
                    onClick = { AdbPairingCoordinator.pairWithDiscoveredEndpoint(activity, code.value.trim()) },
                    content = AdbBootstrapActivitySingletons.pairDiscoveredLabel,
                )
            }
            OutlinedTextField(host.value, { host.value = it }, label = AdbBootstrapActivitySingletons.hostLabel, singleLine = true)
            // The number keyboard is only a hint to the input method; the value stays a String and
            // can still hold non-digits.
            OutlinedTextField(
                pairPort.value, { pairPort.value = it }, label = AdbBootstrapActivitySingletons.pairingPortLabel, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            OutlinedTextField(code.value, { code.value = it }, label = AdbBootstrapActivitySingletons.codeLabel, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The helpers get the MutableState objects themselves, so they read whatever the
                // fields hold when they run. Each press starts a new coroutine, so two quick taps
                // run a helper twice at the same time.
                Button(onClick = { scope.launch { pairAdbDevice(activity, host, pairPort, code, log) } }, content = AdbBootstrapActivitySingletons.pairLabel)
                Button(onClick = { scope.launch { connectAdbDevice(activity, log) } }, content = AdbBootstrapActivitySingletons.connectLabel)
                Button(onClick = { scope.launch { runShellCommand(activity, log) } }, content = AdbBootstrapActivitySingletons.shellCheckLabel)
            }
            OutlinedTextField(pkg.value, { pkg.value = it }, label = AdbBootstrapActivitySingletons.packageLabel, singleLine = true)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { scope.launch { resolveAndSpawnDash(activity, pkg, log) } }, content = AdbBootstrapActivitySingletons.spawnLabel)
                Button(onClick = { scope.launch { readDashFrames(activity, log) } }, content = AdbBootstrapActivitySingletons.readFramesLabel)
            }
            // weight(1f) gives the log the rest of the column's height, and verticalScroll lets
            // long logs scroll inside it. The scroll position does not follow new lines.
            Text(log.value, Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()))
        }
    }

    /** Adds [text] to [log] as one line. */
    fun appendLog(log: MutableState<String>, text: String) = app.melnolia.android.appendLog(log, text)

    /**
     * The app most recently brought to the foreground other than this one, from the last hour of
     * usage events; null without usage access or when none was seen.
     */
    fun foregroundPackage(): String? {
        val usm = getSystemService(UsageStatsManager::class.java) ?: return null
        val now = System.currentTimeMillis()
        // The window is the last hour: 60 × 60 × 1000 = 3,600,000 ms before now. Any exception or
        // a null result gives null.
        val events = runCatching { usm.queryEvents(now - 60L * 60L * 1000L, now) }.getOrNull() ?: return null
        // One Event is reused, and getNextEvent overwrites its fields, so each event is checked
        // before the next call.
        val event = UsageEvents.Event()
        var last: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Later matches replace earlier ones. For example, A resumed, then B, then this app:
            // the result is B.
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED && event.packageName != packageName) last = event.packageName
        }
        return last
    }
}

/** Adds [text] to [log] as one line. */
fun appendLog(log: MutableState<String>, text: String) {
    // The first line gets no separator. Starting from "", appending "a" gives "a", and then
    // appending "b" gives "a\nb".
    log.value = if (log.value.isEmpty()) text else log.value + "\n" + text
}
