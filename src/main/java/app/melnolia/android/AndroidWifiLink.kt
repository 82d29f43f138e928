package app.melnolia.android

import android.content.Context
import android.net.wifi.WifiManager
import app.melnolia.core.DashProfiles
import app.melnolia.core.WifiLink
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * [WifiLink] for USB bikes: when enabled, the bike is reached over its Wi-Fi instead of USB. The
 * switch and the last scan's status are kept in SharedPreferences.
 */
class AndroidWifiLink(context: Context) : WifiLink {
    private val appContext = context.applicationContext
    private val prefs = prefsOf(appContext)
    private val enabledFlow = MutableStateFlow(prefs.getBoolean(ENABLED, false))
    private val statusFlow = MutableStateFlow(prefs.getString(STATUS, null).orEmpty())

    override val enabled: StateFlow<Boolean> = enabledFlow
    override val status: StateFlow<String> = statusFlow

    override fun setEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(ENABLED, enabled).apply()
        enabledFlow.value = enabled
    }

    /**
     * Looks for the bike's network: the joined Wi-Fi is the bike's when its gateway is the Wi-Fi
     * host of a known dash profile; otherwise the status names the networks in range.
     */
    override fun scan() {
        val wifi = appContext.getSystemService(WifiManager::class.java)
        val text = if (wifi == null || !wifi.isWifiEnabled) {
            "Wi-Fi is off"
        } else {
            @Suppress("DEPRECATION")
            wifi.startScan()
            @Suppress("DEPRECATION")
            val gw = wifi.dhcpInfo?.gateway ?: 0
            // DhcpInfo keeps the address's first byte lowest.
            val gateway = (0..3).joinToString(".") { (gw shr (8 * it) and 0xFF).toString() }
            @Suppress("DEPRECATION")
            val ssid = wifi.connectionInfo?.ssid?.removeSurrounding("\"")
            val bike = DashProfiles.ALL.firstOrNull { it.wifiHost != null && it.wifiHost == gateway }
            if (bike != null) {
                "Bike network: $ssid (${bike.wifiHost}:${bike.wifiPort})"
            } else {
                // Scan results need the location permission; without it the list reads empty.
                val inRange = runCatching { wifi.scanResults.mapNotNull { r -> r.SSID.takeIf { it.isNotBlank() } } }
                    .getOrDefault(emptyList()).distinct()
                if (inRange.isEmpty()) "Bike network not found, no network in range"
                else "Bike network not found. In range: ${inRange.joinToString()}"
            }
        }
        prefs.edit().putString(STATUS, text).apply()
        statusFlow.value = text
    }

    companion object {
        private const val PREFS = "melnolia_wifi_link"
        private const val ENABLED = "enabled"
        private const val STATUS = "status"

        /** One line for the diagnostics summary: the switch and the last scan's status. */
        fun describe(context: Context): String {
            val prefs = prefsOf(context)
            val status = prefs.getString(STATUS, null)?.ifBlank { null } ?: "(not scanned)"
            return "enabled=${prefs.getBoolean(ENABLED, false)} status=$status"
        }

        private fun prefsOf(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }
}
