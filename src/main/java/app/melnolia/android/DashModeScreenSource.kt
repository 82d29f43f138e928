/*
 * Serves frames from either a status screen or a dash stream, chosen by a three-state mode.
 * promote records the dash's current frame sequence and enters PROMOTING. latestFrame then keeps
 * showing status until the dash reports a newer sequence, and then settles in DASH. demote returns
 * to STATUS at once. Start, resize and stop go to both sources.
 */
package app.melnolia.android

import android.util.Log

import app.melnolia.core.ScreenSource

class DashModeScreenSource(
    private val dash: DashStreamScreenSource,
    statusMessage: String = StatusScreenSource.PLEASE_LOCK_PHONE,
) : ScreenSource {
    private val status = StatusScreenSource(statusMessage)

    @Volatile private var mode = Mode.STATUS
    /**
     * Dash sequence at promote time. If 7 is captured, frame 8 is the first one that ends
     * PROMOTING.
     */
    @Volatile private var promoteStartFrameSeq = 0L

    override fun start() {
        status.start()
        dash.start()
    }

    override fun resizeOutput(width: Int, height: Int) {
        status.resizeOutput(width, height)
        dash.resizeOutput(width, height)
    }

    override fun latestFrame(): ByteArray? = when (mode) {
        Mode.STATUS -> status.latestFrame()
        Mode.PROMOTING -> {
            // Only switch to the dash once it has delivered a frame newer than the promotion.
            val fresh = dash.receivedFrameSequence() > promoteStartFrameSeq
            (if (fresh) dash.latestFrame() else null)
                ?.also {
                    mode = Mode.DASH
                    Log.i(TAG, "VD first fresh frame; STATUS -> DASH")
                }
                ?: status.latestFrame()
        }
        // Falls back to the status frame whenever the dash has none.
        Mode.DASH -> dash.latestFrame() ?: status.latestFrame()
    }

    fun promote(component: String) {
        // Captured before dash.promote, so frames the dash delivers from then on count as fresh.
        promoteStartFrameSeq = dash.receivedFrameSequence()
        status.reset()
        mode = Mode.PROMOTING
        dash.promote(component)
        Log.i(TAG, "STATUS -> PROMOTING $component")
    }

    fun demote() {
        mode = Mode.STATUS
        status.reset()
        dash.demote()
        Log.i(TAG, "DASH -> STATUS")
    }

    fun quit() {
        dash.quit()
    }

    override fun stop() {
        dash.stop()
        status.stop()
    }

    private enum class Mode { STATUS, PROMOTING, DASH }

    private companion object {
        const val TAG = "Melnolia"
    }
}
