/*
 * Stand-in for com.smartdevicelink.transport.SdlRouterService of the SmartDeviceLink Android
 * library (not served here). Only what the app's router service overrides: onBind hands out a
 * client Messenger that accepts every registration (message 1) with reply 2, arg1 0.
 */
package com.smartdevicelink.transport

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

open class SdlRouterService : Service() {
    private val clients by lazy {
        Messenger(Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 1) runCatching { msg.replyTo?.send(Message.obtain(null, 2, 0, 0)) }
            true
        })
    }

    override fun onBind(intent: Intent?): IBinder? = clients.binder
}
