package app.melnolia.android.tmax

import android.content.Context
import java.io.File

/**
 * Feature flags and integer tunables for the Tmax dash path, kept as small files under
 * filesDir/tmax: a flag is "$key.on" or "$key.off"; when neither exists, keys in DEFAULT_ON
 * read as on and all others as off. Integers live in "$key.int".
 */
object TmaxPrefs {
    const val BLOCK_GARMIN_ROUTER = "block_garmin_router"
    const val AUTO_FORCE_STOP_GARMIN = "auto_force_stop_garmin"
    const val ECO_SCREEN = "eco_screen"
    const val AUTO_LAUNCH_ON_USB = "auto_launch_on_usb"
    const val FORCE_LANDSCAPE = "force_landscape"
    const val ALLOW_SINGLE_APP = "allow_single_app"
    const val VIDEO_FILL = "video_fill"

    // Integer tunables, read and written through getInt/setInt.
    const val VIDEO_FPS = "video_fps"
    const val VIDEO_BITRATE_PCT = "video_bitrate_pct"

    /**
     * This key is not in DEFAULT_ON, so it reads false until set.
     */
    const val USER_STOPPED = "user_stopped"

    private const val DIR = "tmax"
    /**
     * Keys missing from this set default to off, including ALLOW_SINGLE_APP and VIDEO_FILL.
     */
    private val DEFAULT_ON = setOf(
        BLOCK_GARMIN_ROUTER, AUTO_FORCE_STOP_GARMIN, ECO_SCREEN, AUTO_LAUNCH_ON_USB, FORCE_LANDSCAPE,
    )

    // The prefs dir under filesDir, created on demand.
    private fun dir(ctx: Context) = File(ctx.applicationContext.filesDir, DIR).also { it.mkdirs() }

    fun get(ctx: Context, key: String): Boolean {
        val d = dir(ctx)
        return when {
            // The ".on" marker is checked first, so if both markers exist the flag reads as on.
            File(d, "$key.on").exists() -> true
            File(d, "$key.off").exists() -> false
            else -> key in DEFAULT_ON
        }
    }

    fun set(ctx: Context, key: String, value: Boolean) {
        // Drop both markers, then write the one for the new value; I/O errors are ignored.
        val d = dir(ctx)
        runCatching {
            File(d, "$key.on").delete()
            File(d, "$key.off").delete()
            // If this write fails after the deletes, neither marker exists and the flag falls back
            // to its DEFAULT_ON value.
            File(d, if (value) "$key.on" else "$key.off").writeText("1")
        }
    }

    /** A named integer tunable, default if unset or unreadable. Stored as "$key.int". */
    fun getInt(ctx: Context, key: String, default: Int): Int =
        runCatching { File(dir(ctx), "$key.int").readText().trim().toInt() }.getOrDefault(default)

    fun setInt(ctx: Context, key: String, value: Int) {
        // A failed write is dropped silently, so a later getInt may return the old value or the
        // caller's default.
        runCatching { File(dir(ctx), "$key.int").writeText(value.toString()) }
    }
}
