package app.melnolia.core

/**
 * Phone-side frame source. A [MirrorController] starts and stops it, sizes its output via
 * [resizeOutput] and pulls frames from it.
 */
interface ScreenSource {
    /** Most recent frame, or null if none is available yet. */
    fun latestFrame(): ByteArray?

    /** Sizes the output to the dash panel; no-op by default. */
    fun resizeOutput(width: Int, height: Int) {}

    /** Activates the source for the session. */
    fun start()

    /** Deactivates the source. */
    fun stop()
}
