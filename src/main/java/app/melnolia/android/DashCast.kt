package app.melnolia.android

import android.content.Context
import app.melnolia.core.ByteChannel
import app.melnolia.core.CastMode
import app.melnolia.core.DashCaptureGeometry
import app.melnolia.core.Logger
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState
import app.melnolia.core.NaviLiteController
import app.melnolia.core.NaviLiteDisplay
import app.melnolia.core.ScreenSource
import app.melnolia.core.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Casts the chosen dash app ([SettingsStore.dashAppPackage]) to a NaviLite dash: [start] runs the
 * NaviLite link with a [DashModeScreenSource], which shows the status screen until the dash server
 * delivers a fresh frame. The link spawns the dash server for the app's launcher activity as it
 * opens, so a failed spawn ends the link in its error, and every end of the link (stop or error)
 * quits the server.
 */
class DashCast(
    context: Context,
    private val settingsStore: SettingsStore,
    channel: ByteChannel = BluetoothByteChannel(context),
) {
    private val appContext = context.applicationContext
    private val source = DashModeScreenSource(DashStreamScreenSource(appContext))
    private val _castMode = MutableStateFlow(CastMode.NONE)

    // What opening the link spawns; [start] sets it.
    @Volatile private var spawn: () -> Unit = {}

    private val link = NaviLiteController(
        object : ByteChannel by channel {
            override fun open() {
                spawn()
                channel.open()
            }
        },
        object : ScreenSource by source {
            override fun stop() {
                source.quit()
                source.stop()
            }
        },
    )

    /** DASH from [start] until [stop]. */
    val castMode: StateFlow<CastMode> = _castMode.asStateFlow()

    /** The NaviLite link's progress while casting; a failed spawn is its error. */
    val state: StateFlow<MirrorState> get() = link.state

    /**
     * Starts the link, whose open spawns the server at the settings' capture size (for the
     * NaviLite frame buffer, inside the margins), DPI and margin colour, then promotes the app;
     * does nothing when the chosen app has no launcher activity. The spawn blocks, so it runs on
     * the link's thread.
     */
    fun start(settings: MirrorSettings) {
        val pkg = settingsStore.dashAppPackage() ?: return
        val component = appContext.packageManager.getLaunchIntentForPackage(pkg)?.component?.flattenToString() ?: return
        val output = NaviLiteDisplay.DEFAULT
        val margins = settings.dashMargins
        val capture = DashCaptureGeometry.forMargins(settings.dashResolution.preferredWidth, output.width, output.height, margins)
        spawn = {
            runCatching {
                spawnDashServer(
                    appContext,
                    "${capture.width} ${capture.height} ${settings.dashDpi} $JPEG_QUALITY ${output.width} ${output.height} " +
                        "${margins.left} ${margins.bottom} ${settings.dashMarginColor.argb}",
                    component,
                )
            }.onFailure { Logger.e("dash: spawn failed", it) }.getOrThrow()
            source.promote(component)
        }
        _castMode.value = CastMode.DASH
        link.start(settings)
    }

    fun stop() {
        link.stop()
        _castMode.value = CastMode.NONE
    }

    internal companion object {
        /** The dash server's JPEG quality for the app's own casts. */
        const val JPEG_QUALITY = 40
    }
}
