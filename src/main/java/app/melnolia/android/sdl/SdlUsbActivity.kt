package app.melnolia.android.sdl

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.melnolia.android.tmax.TmaxPrefs

/**
 * Opened by Android when the bike's USB accessory is attached: starts the SDL session while
 * AUTO_LAUNCH_ON_USB is on and the user has not stopped it, then closes.
 */
class SdlUsbActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && TmaxPrefs.get(this, TmaxPrefs.AUTO_LAUNCH_ON_USB) && !TmaxPrefs.get(this, TmaxPrefs.USER_STOPPED)) {
            SdlSessionHooks.start(this, done = ::finish)
        } else {
            finish()
        }
    }
}
