/*
 * Wraps the router's client binder in a Messenger whose handler runs on its own thread, so each
 * incoming client message can be checked before it reaches the real router binder. Binds with any
 * other action get the router's own binder unchanged. While the prefs allow it, messages of types
 * 1 and 16 from packages flagged by GarminGuard, or from other app.melnolia packages, get a refusal
 * reply instead of being forwarded. One gate thread and binder are built per service instance and
 * released in onDestroy.
 */
package app.melnolia.android.sdl

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import app.melnolia.android.tmax.GarminGuard
import app.melnolia.android.tmax.TmaxPrefs
import com.smartdevicelink.transport.SdlRouterService as SdlRouterServiceBase

class SdlRouterService : SdlRouterServiceBase() {

    private var gateThread: HandlerThread? = null
    private var gatedBinder: IBinder? = null

    override fun onBind(intent: Intent?): IBinder? {
        // If the base returns null, no gate is built.
        val own = super.onBind(intent) ?: return null
        if (intent?.action != "BIND_REQUEST_TYPE_CLIENT") return own

        // Every client bind shares one gate, so at most one gate thread runs.
        gatedBinder?.let { return it }

        val target = Messenger(own)
        val thread = HandlerThread("melnolia-router-gate").also { it.start() }
        gateThread = thread

        val gate = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                // Only message types 1 and 16 go through the deny check; everything else is forwarded.
                if ((msg.what == 1 ||
                     msg.what == 16) && shouldDeny(msg)) {
                    deny(msg)
                } else {
                    // A copy is sent because the Looper recycles msg once handleMessage returns.
                    runCatching { target.send(Message.obtain(msg)) }
                        .onFailure { Log.e(TAG, "router gate: forward failed (what=${msg.what})", it) }
                }
            }
        }
        gatedBinder = Messenger(gate).binder
        return gatedBinder
    }

    private fun shouldDeny(msg: Message): Boolean {
        if (!TmaxPrefs.get(this, TmaxPrefs.BLOCK_GARMIN_ROUTER)) return false
        if (TmaxPrefs.get(this, TmaxPrefs.USER_STOPPED)) return false
        val uid = msg.sendingUid
        // An unknown sender uid is negative, and such messages are never denied.
        if (uid < 0) return false
        // A shared uid can map to several packages. One flagged package is enough to block them
        // all.
        val pkgs = packageManager.getPackagesForUid(uid)?.toList() ?: emptyList()
        val blocked = pkgs.any { pkg ->
            GarminGuard.isGarmin(pkg) || (pkg.startsWith("app.melnolia") && pkg != packageName)
        }
        if (blocked) {
            Log.w(TAG, "router gate: DENIED SDL registration from $pkgs (would evict Melnolia's Motorize session)")
        }
        return blocked
    }

    private fun deny(msg: Message) {
        // Without replyTo the message is dropped silently: it is neither forwarded nor answered.
        // Send failures are swallowed.
        val replyTo = msg.replyTo ?: return
        runCatching {
            // Reply 2 with arg1 255: the registration is refused.
            replyTo.send(Message.obtain().apply {
                what = 2
                arg1 = 255
            })
        }
    }

    override fun onDestroy() {
        // Clearing gatedBinder makes a later onBind build a fresh gate on a new thread.
        gateThread?.quitSafely()
        gateThread = null
        gatedBinder = null
        super.onDestroy()
    }

    private companion object {
        const val TAG = "Melnolia"
    }
}
