package app.melnolia.android.sdl

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.view.KeyEvent
import app.melnolia.android.MelnoliaAdb
import app.melnolia.core.Logger

/**
 * Forwards bike button presses to the local OS as key events. Each named button is
 * mapped to an android.view.KeyEvent code and sent as `input keyevent <code>` over
 * the app's local ADB session. Without a connected session the press is only logged.
 */
object BikeInputBridge {

    // Serial dispatch queue: [dispatchBikeButton] enqueues and returns immediately,
    // and key events are sent in the order they were posted.
    private val thread = HandlerThread("BikeInput").apply { start() }
    private val handler = Handler(thread.looper)

    // Application context used to reach the ADB session when sending.
    @Volatile private var appContext: Context? = null

    fun init(context: Context) { appContext = context.applicationContext }

    /**
     * Maps a bike button [name] to a keycode and queues it for sending. [mode] "LONG"
     * selects the long-press key where one exists.
     * Returns true if the button is known, false otherwise.
     */
    fun dispatchBikeButton(name: String?, mode: String?): Boolean {
        // Only the exact string "LONG" is a long press; null or any other mode counts as short.
        val isLong = mode == "LONG"
        val keyCode = when (name) {
            "TUNEUP" -> KeyEvent.KEYCODE_DPAD_UP
            "TUNEDOWN" -> KeyEvent.KEYCODE_DPAD_DOWN
            "SEEKLEFT" -> KeyEvent.KEYCODE_DPAD_LEFT
            "SEEKRIGHT" -> KeyEvent.KEYCODE_DPAD_RIGHT
            "OK" -> KeyEvent.KEYCODE_DPAD_CENTER
            // Short press = BACK, long press = HOME.
            "SEARCH", "CUSTOM_BUTTON" -> if (isLong) KeyEvent.KEYCODE_HOME else KeyEvent.KEYCODE_BACK
            else -> return false
        }
        // Posting keeps the ADB shell call off the caller's thread. The mapping is already
        // checked, so true is returned before the key is sent.
        handler.post { sendKey(keyCode, name) }
        return true
    }

    /**
     * Sends [keyCode] as `input keyevent` over the local ADB session. With no context
     * or no connected session it does nothing beyond logging; failures are logged,
     * never thrown.
     */
    private fun sendKey(keyCode: Int, name: String?) {
        // Without init the press is dropped silently, with no log line.
        val ctx = appContext ?: return
        val adb = MelnoliaAdb.getInstance(ctx)
        if (!adb.isConnected()) {
            Logger.d("sdl BIKE BUTTON $name: no live ADB session — log-only (pair/connect in ADB bootstrap to actuate)")
            return
        }
        // A shell failure is caught here, so it never escapes onto the BikeInput thread.
        runCatching { adb.runShell("input keyevent $keyCode") }
            .onSuccess { Logger.d("sdl BIKE BUTTON $name -> local input keyevent $keyCode") }
            .onFailure { Logger.d("sdl BIKE BUTTON $name: keyevent $keyCode failed: ${it.message}") }
    }
}
