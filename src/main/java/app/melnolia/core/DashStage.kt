/*
 * Setup stages held in DashState.stage, which defaults to Idle.
 */
package app.melnolia.core

enum class DashStage {
    Idle,
    Pairing,
    Connecting,
    Connected,
    Casting,
    Error,
}
