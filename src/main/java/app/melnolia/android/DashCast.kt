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
import app.melnolia.core.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.concurrent.thread

/**
 * Casts the chosen dash app ([SettingsStore.dashAppPackage]) to a NaviLite dash: [start] spawns the
 * dash server for the app's launcher activity and streams a [DashModeScreenSource] over the
 * NaviLite link, which shows the status screen until the dash server delivers a fresh frame.
 * [stop] quits the server and ends the link.
 */
class DashCast(
    context: Context,
    private val settingsStore: SettingsStore,
    channel: ByteChannel = BluetoothByteChannel(context),
) {
    private val appContext = context.applicationContext
    private val source = DashModeScreenSource(DashStreamScreenSource(appContext))
    private val link = NaviLiteController(channel, source)
    private val _castMode = MutableStateFlow(CastMode.NONE)

    /** DASH from [start] until [stop]. */
    val castMode: StateFlow<CastMode> = _castMode.asStateFlow()

    /** The NaviLite link's progress while casting. */
    val state: StateFlow<MirrorState> get() = link.state

    /**
     * Spawns the server at the settings' capture size (for the NaviLite frame buffer, inside the
     * margins), DPI and margin colour, then starts the link; does nothing when the chosen app has
     * no launcher activity. The spawn blocks, so it runs on a thread of its own.
     */
    fun start(settings: MirrorSettings) {
        val pkg = settingsStore.dashAppPackage() ?: return
        val component = appContext.packageManager.getLaunchIntentForPackage(pkg)?.component?.flattenToString() ?: return
        _castMode.value = CastMode.DASH
        thread(isDaemon = true, name = "melnolia-dash-cast") {
            val output = NaviLiteDisplay.DEFAULT
            val margins = settings.dashMargins
            val capture = DashCaptureGeometry.forMargins(settings.dashResolution.preferredWidth, output.width, output.height, margins)
            runCatching {
                spawnDashServer(
                    appContext,
                    "${capture.width} ${capture.height} ${settings.dashDpi} $JPEG_QUALITY ${output.width} ${output.height} " +
                        "${margins.left} ${margins.bottom} ${settings.dashMarginColor.argb}",
                    component,
                )
            }.onFailure {
                Logger.e("dash: spawn failed", it)
                _castMode.value = CastMode.NONE
            }.onSuccess {
                // A stop during the spawn wins.
                if (_castMode.value != CastMode.DASH) return@onSuccess
                link.start(settings)
                source.promote(component)
            }
        }
    }

    fun stop() {
        source.quit()
        link.stop()
        _castMode.value = CastMode.NONE
    }

    private companion object {
        const val JPEG_QUALITY = 40
    }
}
