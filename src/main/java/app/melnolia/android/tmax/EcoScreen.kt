/*
 * While the eco_screen pref is on, start dims the display in two ways. It attaches a one-pixel
 * overlay window with very low window brightness, or takes a dim wake lock when the overlay fails,
 * and it lowers the system brightness setting. stop undoes both. start and stop flip the volatile
 * active flag on the caller's thread, but the window, power and settings work is posted to the
 * main looper, so it runs in call order. The saved brightness and mode live in SharedPreferences
 * with an active marker, which lets restoreIfStale repair brightness left lowered by a session
 * that ended without stop.
 */
package app.melnolia.android.tmax

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import app.melnolia.core.Logger

/**
 * Eco-dim: while a session is live this drops the screen as close to off as the OS allows, and
 * puts it back on STOP.
 *
 * Two layers:
 *
 *  - **An overlay window** with the minimum window brightness, drawn over other apps (needs
 *    SYSTEM_ALERT_WINDOW). If it cannot be attached, a dim wake lock keeps the screen on instead.
 *  - **The system brightness setting**, lowered to the minimum when WRITE_SETTINGS is granted.
 *    The previous brightness and mode are saved first and restored on STOP.
 */
object EcoScreen {

    private const val PREFS = "tmax_eco"
    private const val KEY_ACTIVE = "active"
    private const val KEY_BRIGHTNESS = "brightness"
    private const val KEY_MODE = "mode"
    private const val MIN_BRIGHTNESS = 1

    /**
     * The flag is set before the posted work runs, so it can be true while the overlay is not yet
     * attached.
     */
    @Volatile
    var active = false
        private set

    private val main = Handler(Looper.getMainLooper())

    // Touched only on `main`.
    private var overlay: View? = null
    /**
     * Held only when the overlay could not be attached.
     */
    private var dimLock: PowerManager.WakeLock? = null

    /** Whether we can put a view over other apps (SYSTEM_ALERT_WINDOW). */
    fun canDrawOverlay(ctx: Context): Boolean = Settings.canDrawOverlays(ctx)

    /** Whether we may write the system brightness register (WRITE_SETTINGS, a user grant). */
    fun canWriteSettings(ctx: Context): Boolean =
        Settings.System.canWrite(ctx)

    /** Dims when the eco-screen pref is on; otherwise leaves the screen alone. */
    fun start(ctx: Context) {
        val app = ctx.applicationContext
        // Repeated starts are no-ops. With the pref off, nothing happens and active stays false.
        if (!TmaxPrefs.get(app, TmaxPrefs.ECO_SCREEN) || active) return
        active = true
        main.post {
            val overlaid = addOverlay(app)
            // The overlay keeps the screen on by itself. Only when it could not attach do we take
            // a dim wake lock to stop the panel sleeping.
            if (!overlaid) acquireDimLock(app)
            lowerSystemBrightness(app)
            Logger.d("tmax eco: ON — overlay=$overlaid writeSettings=${canWriteSettings(app)} dimLock=${dimLock?.isHeld == true}")
        }
    }

    /** STOP: lift the overlay and put the brightness back exactly as we found it. */
    fun stop(ctx: Context) {
        val app = ctx.applicationContext
        // stop checks neither the pref nor active; each teardown step returns early when there is
        // nothing to undo.
        active = false
        main.post {
            removeOverlay(app)
            releaseDimLock()
            restoreSystemBrightness(app)
            Logger.d("tmax eco: OFF — brightness restored")
        }
    }

    /**
     * Put the brightness back if an earlier session left it lowered and no session is active now.
     */
    fun restoreIfStale(ctx: Context) {
        // Runs on the caller's thread. It acts only when the prefs marker shows an earlier
        // lowering that was never restored.
        if (!active) restoreSystemBrightness(ctx.applicationContext)
    }

    private fun addOverlay(ctx: Context): Boolean {
        // An overlay that is already attached counts as success, so no wake lock is taken.
        if (overlay != null) return true
        if (!canDrawOverlay(ctx)) return false
        return runCatching {
            val wm = ctx.getSystemService(WindowManager::class.java)
            // Apps need TYPE_APPLICATION_OVERLAY from API 26 on. Older releases use TYPE_PHONE.
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            val params = WindowManager.LayoutParams(
                // One pixel: as cheap as we can be.
                1, 1, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT,
            ).apply {
                // Window brightness is a 0 to 1 fraction and overrides the panel only while this
                // window is shown.
                screenBrightness = 0.01f
            }
            // overlay is assigned only if addView returns, so a failed add leaves it null and a
            // later start can retry.
            overlay = View(ctx).also { wm.addView(it, params) }
            true
        }.onFailure { Logger.e("tmax eco: overlay failed", it) }.getOrDefault(false)
    }

    private fun removeOverlay(ctx: Context) {
        val view = overlay ?: return
        // Cleared before removeView, so a failed removal still lets a later start attach a new
        // view.
        overlay = null
        runCatching { ctx.getSystemService(WindowManager::class.java).removeView(view) }
    }

    @Suppress("DEPRECATION")
    private fun acquireDimLock(ctx: Context) {
        if (dimLock?.isHeld == true) return
        runCatching {
            val pm = ctx.getSystemService(PowerManager::class.java)
            // The timeout is 6 × 60 × 60 × 1000 = 21,600,000 ms, so the lock releases itself even
            // if stop never runs.
            dimLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "melnolia:tmax-eco",
            ).also { it.acquire(6 * 60 * 60 * 1000L) } // 6 h cap
        }.onFailure { Logger.e("tmax eco: dim wake lock failed", it) }
    }

    private fun releaseDimLock() {
        // A lock that has already timed out is not held and is skipped rather than released.
        runCatching { dimLock?.takeIf { it.isHeld }?.release() }
        dimLock = null
    }

    @Suppress("DEPRECATION")
    private fun lowerSystemBrightness(ctx: Context) {
        // The register write needs the WRITE_SETTINGS user grant; without it only the overlay dims.
        if (!canWriteSettings(ctx)) return
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        runCatching {
            val r = ctx.contentResolver
            // The snapshot is taken only when no marker exists. A second lowering before a restore
            // therefore keeps the first saved brightness instead of saving MIN_BRIGHTNESS. The
            // defaults 128 and 1 apply when a setting is missing.
            if (!prefs.getBoolean(KEY_ACTIVE, false)) {
                prefs.edit()
                    .putInt(KEY_BRIGHTNESS, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS, 128))
                    .putInt(KEY_MODE, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, 1))
                    .putBoolean(KEY_ACTIVE, true)
                    .commit() // must be on disk before we touch the setting
            }
            // Manual mode is set first, because in automatic mode the system would override the
            // brightness value.
            Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS, MIN_BRIGHTNESS)
        }.onFailure { Logger.e("tmax eco: cannot lower brightness", it) }
    }

    @Suppress("DEPRECATION")
    private fun restoreSystemBrightness(ctx: Context) {
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Without the grant, the marker stays set, so a later call can still restore once
        // WRITE_SETTINGS is granted.
        if (!prefs.getBoolean(KEY_ACTIVE, false) || !canWriteSettings(ctx)) return
        runCatching {
            val r = ctx.contentResolver
            Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS, prefs.getInt(KEY_BRIGHTNESS, 128))
            // If no mode was saved, automatic is restored.
            Settings.System.putInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, prefs.getInt(KEY_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC))
            // The marker is cleared only after both writes succeed. If either write throws, it
            // stays set and the restore can run again.
            prefs.edit().putBoolean(KEY_ACTIVE, false).commit()
        }.onFailure { Logger.e("tmax eco: cannot restore brightness", it) }
    }
}
