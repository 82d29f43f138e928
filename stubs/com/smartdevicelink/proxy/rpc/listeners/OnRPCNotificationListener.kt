/*
 * Stand-in for com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener of the
 * SmartDeviceLink Android library (not served here).
 */
package com.smartdevicelink.proxy.rpc.listeners

import com.smartdevicelink.proxy.RPCNotification

abstract class OnRPCNotificationListener {
    abstract fun onNotified(notification: RPCNotification)
}
