package app.melnolia.core

import kotlinx.coroutines.flow.StateFlow

/**
 * Mise en place de la connexion au tableau de bord.
 */
interface DashSetup {
    /** État courant de la mise en place. */
    val state: StateFlow<DashState>

    /** Lance l’assistant d’appairage. */
    fun startPairingAssistant()

    /** Appairage avec un code. */
    fun pair(code: String)

    /** Appairage avec un hôte et un port spécifiques. */
    fun pair(host: String, pairingPort: Int, code: String)

    /** Ouvre les réglages de débogage sans fil. */
    fun openWirelessDebuggingSettings()

    /** Lance la connexion. */
    fun connect()
}
