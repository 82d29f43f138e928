package app.melnolia.android

import android.content.Context
import java.security.SecureRandom

/**
 * The token shared by the app and the dash server it spawns: the server gets it through
 * MELNOLIA_DASH_TOKEN and serves only a client that presents it.
 */
object DashHelper {
    private const val PREFS = "melnolia_dash"
    private const val KEY_TOKEN = "token"

    /** Makes a fresh random token, keeps it as the current one and returns it. */
    fun newToken(context: Context): String {
        val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val token = bytes.joinToString("") { "%02x".format(it) }
        prefs(context).edit().putString(KEY_TOKEN, token).commit()
        return token
    }

    /** The token of the last spawn, or "" when none was made. */
    internal fun token(context: Context): String = prefs(context).getString(KEY_TOKEN, null).orEmpty()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
