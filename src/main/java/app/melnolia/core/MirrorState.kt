package app.melnolia.core

/** Progress of a mirror session, as the home screen shows it. */
sealed interface MirrorState {
    data object Idle : MirrorState
    data object Connecting : MirrorState
    /** Link is up and waiting for the head unit to show the stream. */
    data object Broadcasting : MirrorState
    /** Frames are flowing: measured frame rate and size of the last frame in KB. */
    data class Streaming(val fps: Double, val frameKb: Int) : MirrorState
    data class Error(val message: String) : MirrorState
}
