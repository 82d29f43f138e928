/*
 * Stand-in for the transport configurations of the SmartDeviceLink Android library (not served
 * here): BaseTransportConfig, MultiplexTransportConfig (USB through the router) and
 * TCPTransportConfig (the bike's Wi-Fi). They only carry their settings to SdlManager.
 */
package com.smartdevicelink.transport

import android.content.Context

abstract class BaseTransportConfig

class MultiplexTransportConfig(val context: Context, val appId: String, val securityLevel: Int) : BaseTransportConfig() {
    companion object {
        const val FLAG_MULTI_SECURITY_OFF = 0x00
    }
}

class TCPTransportConfig(val port: Int, val ipAddress: String, val autoReconnect: Boolean) : BaseTransportConfig()
