/*
 * Tracks the latest requested dash size under an increasing revision and lets frames through only
 * after that exact revision and size are acknowledged; a new request, reconnect or pause closes
 * the gate again.
 */
package app.melnolia.core

/** Remembers the dash size while blocking stale or mismatched frames. */
class DashFrameGate {
    private var requested: DashSizeRequest? = null

    private var ready = false
    private var revision = 0

    fun request(width: Int, height: Int): DashSizeRequest {
        require(width > 0 && height > 0)
        revision++
        ready = false
        return DashSizeRequest(revision, width, height).also {
            requested = it
        }
    }

    fun reconnect(): DashSizeRequest? = requested?.let {
        request(it.width, it.height)
    }

    /**
     * A mismatch, or having no request yet, also closes an open gate.
     */
    fun acknowledge(revision: Int, width: Int, height: Int): Boolean {
        val accepted =
            requested?.let {
                it.revision == revision &&
                    it.width == width && it.height == height
            } ?: false
        ready = accepted
        return accepted
    }

    fun accepts(width: Int, height: Int): Boolean = ready &&
        requested?.let { it.width == width && it.height == height } == true

    val isReady: Boolean get() = ready

    fun pause() {
        ready = false
    }

    companion object {
        const val SIZE_READY_MARKER = -1
    }
}
