/*
 * Stand-in for com.smartdevicelink.managers.SdlManager and SdlManagerListener of the SmartDeviceLink
 * Android library (not served here). Together with StandInBike it is one plain stand-in of the
 * library and the bike: start() reaches the bike at once over the router (MultiplexTransportConfig)
 * or, on its own thread, over a TCP socket to the TCPTransportConfig's host and port, then registers
 * with what the bike reports (onStart), or reports the bike's refusal (onError). The far end closing
 * the socket, or StandInBike.dropTransport, is a lost transport: onDestroy, as dispose() gives too.
 * Only the members the app's SDL session calls.
 */
package com.smartdevicelink.managers

import android.content.Context
import com.smartdevicelink.managers.lifecycle.SystemCapabilityManager
import com.smartdevicelink.managers.video.VideoStreamManager
import com.smartdevicelink.protocol.enums.FunctionID
import com.smartdevicelink.proxy.RPCMessage
import com.smartdevicelink.proxy.RPCNotification
import com.smartdevicelink.proxy.rpc.RegisterAppInterfaceResponse
import com.smartdevicelink.proxy.rpc.SubscribeButton
import com.smartdevicelink.proxy.rpc.enums.AppHMIType
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener
import com.smartdevicelink.transport.BaseTransportConfig
import com.smartdevicelink.transport.TCPTransportConfig
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Vector
import kotlin.concurrent.thread

interface SdlManagerListener {
    fun onStart()
    fun onDestroy()
    fun onError(info: String?, e: Exception?)
}

class SdlManager private constructor(private val b: Builder) {
    class Builder(val context: Context, val appId: String, val appName: String, internal val listener: SdlManagerListener) {
        internal var transport: BaseTransportConfig? = null
        internal var listeners: Map<FunctionID, OnRPCNotificationListener> = emptyMap()
        fun setAppTypes(appTypes: Vector<AppHMIType>) = this
        fun setTransportType(transport: BaseTransportConfig) = apply { this.transport = transport }
        fun setRPCNotificationListeners(listeners: Map<FunctionID, OnRPCNotificationListener>) = apply { this.listeners = listeners }
        fun build() = SdlManager(this)
    }

    @Volatile var registerAppInterfaceResponse: RegisterAppInterfaceResponse? = null
        private set
    val videoStreamManager = VideoStreamManager()
    val systemCapabilityManager = SystemCapabilityManager()
    @Volatile private var socket: Socket? = null
    @Volatile private var ended = false

    fun start() {
        val tcp = b.transport as? TCPTransportConfig ?: return register()
        thread(name = "sdl-stand-in-tcp", isDaemon = true) {
            val s = Socket().also { socket = it }
            try {
                s.connect(InetSocketAddress(tcp.ipAddress, tcp.port), 5000)
            } catch (e: IOException) {
                return@thread b.listener.onError("TCP transport to ${tcp.ipAddress}:${tcp.port} failed: ${e.message}", e)
            }
            register()
            runCatching { while (s.getInputStream().read() >= 0) Unit }
            dispose()
        }
    }

    private fun register() {
        val r = StandInBike.reports
        r.refusal?.let { return b.listener.onError("RegisterAppInterface refused: $it", null) }
        registerAppInterfaceResponse = RegisterAppInterfaceResponse(r.vehicle, r.softwareVersion, r.sdlVersion, r.rpcVersion)
        StandInBike.connected(this, b.transport)
        b.listener.onStart()
    }

    fun sendRPC(message: RPCMessage) {
        if (message is SubscribeButton) StandInBike.subscribed += message.buttonName
    }

    fun dispose() {
        if (ended) return
        ended = true
        runCatching { socket?.close() }
        StandInBike.disconnected(this)
        b.listener.onDestroy()
    }

    internal fun notify(id: FunctionID, notification: RPCNotification) {
        if (!ended) b.listeners[id]?.onNotified(notification)
    }
}
