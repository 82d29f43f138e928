package app.melnolia.core

import kotlinx.coroutines.flow.StateFlow

/** Phone WiFi state and status text. */
interface WifiLink {
    /**
     * Both are StateFlows, so current values read without collecting.
     */
    val enabled: StateFlow<Boolean>
    val status: StateFlow<String>
    fun scan()
    fun setEnabled(enabled: Boolean)
}
