package app.melnolia.android.sdl

import app.melnolia.android.DashStreamScreenSource
import app.melnolia.android.DashSwitch
import app.melnolia.core.DashSize

/**
 * A [DashSwitch] backed by a [DashStreamScreenSource]; [onDemoted] is invoked after
 * each demote.
 */
class SdlDashFeed(
    private val dash: DashStreamScreenSource,
    private val onDemoted: () -> Unit,
) : DashSwitch {

    companion object {
        /** The currently registered feed, or null if none. */
        @Volatile var current: SdlDashFeed? = null
    }

    @Volatile var active: Boolean = false
        private set

    /** The output size [start] set: the dash's video size. */
    @Volatile var size = DashSize(DashStreamScreenSource.DEFAULT_WIDTH, DashStreamScreenSource.DEFAULT_HEIGHT)
        private set

    /** Start the dash source and set its output size to [width]×[height]. */
    fun start(width: Int, height: Int) {
        size = DashSize(width, height)
        dash.start()
        dash.resizeOutput(width, height)
    }

    /** Latest frame from the dash source. */
    fun latestFrame(): ByteArray? = dash.latestFrame()

    override fun promote(component: String) {
        dash.promote(component)
        // Set only after promote returns, so a throwing promote leaves the feed inactive.
        active = true
    }

    override fun demote() {
        // Cleared first so the feed reads inactive even if demote throws. In that case onDemoted
        // does not run.
        active = false
        dash.demote()
        onDemoted()
    }

    /** Mark inactive and quit the dash source; errors are ignored. */
    fun quit() {
        active = false
        runCatching { dash.quit() }
    }
}
