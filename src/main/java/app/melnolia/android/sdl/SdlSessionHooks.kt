package app.melnolia.android.sdl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.melnolia.android.tmax.TmaxPrefs
import app.melnolia.core.MirrorSettings
import app.melnolia.core.MirrorState

/**
 * The hooks that [app.melnolia.android.SdlMirrorController] is given: start asks for screen
 * capture and starts [SdlMirrorService]; stop ends it. The SDL stream takes its size, rate and
 * bitrate from the bike and the TMAX tunables, so the home screen's [MirrorSettings] are not read.
 */
object SdlSessionHooks {
    private const val CONSENT_KEY = "melnolia-sdl-consent"

    /**
     * A new start clears USER_STOPPED. A projection that is still held is used again without asking;
     * otherwise the consent is asked for, offering one app instead of the whole screen (Android 14+)
     * only while ALLOW_SINGLE_APP is on. [done] runs once the service is started or the consent refused.
     */
    fun start(activity: ComponentActivity, settings: MirrorSettings? = null, done: () -> Unit = {}) {
        TmaxPrefs.set(activity, TmaxPrefs.USER_STOPPED, false)
        SdlSessionState.state.value = MirrorState.Connecting
        if (ProjectionHolder.projection != null) {
            startService(activity)
            return done()
        }
        val mpm = activity.getSystemService(MediaProjectionManager::class.java)
        val consent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !TmaxPrefs.get(activity, TmaxPrefs.ALLOW_SINGLE_APP)) {
            mpm.createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
        } else {
            mpm.createScreenCaptureIntent()
        }
        var launcher: ActivityResultLauncher<Intent>? = null
        launcher = activity.activityResultRegistry.register(CONSENT_KEY, ActivityResultContracts.StartActivityForResult()) { r ->
            launcher?.unregister()
            if (r.resultCode == Activity.RESULT_OK && r.data != null) {
                ProjectionHolder.resultCode = r.resultCode
                ProjectionHolder.resultData = r.data
                startService(activity)
            } else {
                SdlSessionState.state.value = MirrorState.Error("Screen capture was refused")
            }
            done()
        }
        launcher.launch(consent)
    }

    /** The user stops: the session ends and USER_STOPPED is set until the next start. */
    fun stop(context: Context) {
        TmaxPrefs.set(context, TmaxPrefs.USER_STOPPED, true)
        context.stopService(Intent(context, SdlMirrorService::class.java))
        SdlSessionState.state.value = MirrorState.Idle
    }

    private fun startService(context: Context) {
        context.startForegroundService(Intent(context, SdlMirrorService::class.java))
    }
}
