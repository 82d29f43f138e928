/*
 * Adapts DashSetup to AdbPairingCoordinator: every call forwards with the stored context, and
 * state is the coordinator's own flow, so every instance shares one progress state.
 */
package app.melnolia.android

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.melnolia.core.DashSetup
import app.melnolia.core.DashState
import kotlinx.coroutines.flow.StateFlow

/** [DashSetup] through wireless debugging: pairing and connecting to the phone's own adbd. */
class AndroidDashSetup(private val context: Context) : DashSetup {
    override val state: StateFlow<DashState> = AdbPairingCoordinator.state

    override fun startPairingAssistant() = AdbPairingCoordinator.start(context)

    override fun pair(code: String) = AdbPairingCoordinator.pairWithDiscoveredEndpoint(context, code)

    /**
     * Manual pairing skips discovery: the given host and port become the target directly.
     */
    override fun pair(host: String, pairingPort: Int, code: String) =
        AdbPairingCoordinator.pair(context, AdbPairingEndpoint(host, pairingPort), code)

    /** Wireless debugging sits in the developer options. */
    override fun openWirelessDebuggingSettings() {
        // A failure to open settings is swallowed. NEW_TASK lets a context that is not an activity
        // start the screen.
        runCatching {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    override fun connect() = AdbPairingCoordinator.connect(context)
}
