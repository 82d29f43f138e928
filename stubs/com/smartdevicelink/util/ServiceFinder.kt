/*
 * Stand-in for com.smartdevicelink.util.ServiceFinder of the SmartDeviceLink Android library (not
 * served here). It reports the running services whose class is an SdlRouterService, at once and
 * on the calling thread.
 */
package com.smartdevicelink.util

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import java.util.Vector

class ServiceFinder(context: Context, packageName: String, callback: ServiceFinderCallback) {
    fun interface ServiceFinderCallback {
        fun onComplete(routerServices: Vector<ComponentName>)
    }

    init {
        val am = context.getSystemService(ActivityManager::class.java)
        @Suppress("DEPRECATION")
        val running = am?.getRunningServices(Int.MAX_VALUE).orEmpty().map { it.service }
        callback.onComplete(Vector(running.filter { it.className.endsWith(".SdlRouterService") }))
    }
}
