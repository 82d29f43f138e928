/*
 * Immutable status record for the Tmax connection, with its Phase enum; defaults describe an idle
 * state, placeholder transport and zero reconnects.
 */
package app.melnolia.android.tmax

data class TmaxStatusSnapshot(
    val transport: String = "—",
    val phase: Phase = Phase.IDLE,
    val hmiLevel: String? = null,
    val vehicle: String? = null,
    val dashVideo: String? = null,
    val streamParams: String? = null,
    val garminNote: String? = null,
    val lastError: String? = null,
    val reconnects: Int = 0,
) { enum class Phase { IDLE, CONNECTING, REGISTERED, ACTIVATED, STREAMING, HELD_ON_DASH, ERROR } }
