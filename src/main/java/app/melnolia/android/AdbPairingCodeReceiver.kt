/*
 * Handles the pairing-code broadcast by taking the code from the notification reply, else from a
 * plain extra, and handing it to the coordinator.
 */
package app.melnolia.android

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AdbPairingCodeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "app.melnolia.action.PAIR_CODE") return

        val remoteInput = RemoteInput.getResultsFromIntent(intent)
        val primaryCode = remoteInput
            ?.getCharSequence("app.melnolia.extra.PAIRING_CODE")
            ?.toString()
        val fallbackCode = intent.getStringExtra("app.melnolia.extra.PAIRING_CODE")
        // Reply text wins over the extra; with neither, an empty code is still passed on.
        val code = primaryCode
            ?: fallbackCode
            ?: ""

        AdbPairingCoordinator.pairWithDiscoveredEndpoint(context, code)
    }
}
