/*
 * The bike half of the SmartDeviceLink stand-in (SdlManager.kt is the library half); not part of
 * the real library. A test or try sets what the bike reports at registration, makes it send HMI
 * levels and button presses, or drops the transport. It takes the video stream and counts what
 * arrives.
 */
package com.smartdevicelink.managers

import com.smartdevicelink.protocol.enums.FunctionID
import com.smartdevicelink.proxy.rpc.ImageResolution
import com.smartdevicelink.proxy.rpc.OnButtonPress
import com.smartdevicelink.proxy.rpc.OnHMIStatus
import com.smartdevicelink.proxy.rpc.SdlMsgVersion
import com.smartdevicelink.proxy.rpc.VehicleType
import com.smartdevicelink.proxy.rpc.VideoStreamingCapability
import com.smartdevicelink.proxy.rpc.VideoStreamingFormat
import com.smartdevicelink.proxy.rpc.enums.ButtonName
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import com.smartdevicelink.proxy.rpc.enums.VideoStreamingCodec
import com.smartdevicelink.proxy.rpc.enums.VideoStreamingProtocol
import com.smartdevicelink.streaming.video.VideoStreamingParameters
import com.smartdevicelink.transport.BaseTransportConfig
import java.util.concurrent.ConcurrentHashMap

object StandInBike {
    /** What the bike reports when an app registers; a set [refusal] refuses the registration. */
    data class Reports(
        val vehicle: VehicleType = VehicleType("Yamaha", "TMAX", "2023", "Tech MAX"),
        val softwareVersion: String? = "2.40",
        val sdlVersion: String? = "4.5.1",
        val rpcVersion: SdlMsgVersion = SdlMsgVersion(6, 0),
        val video: VideoStreamingCapability? = VideoStreamingCapability(
            ImageResolution(480, 240), 8000, 30,
            listOf(VideoStreamingFormat(VideoStreamingProtocol.RAW, VideoStreamingCodec.H264)),
        ),
        val refusal: String? = null,
    )

    @Volatile var reports = Reports()
    /** The registered app's manager and the transport it came over; null while none is. */
    @Volatile var manager: SdlManager? = null
        private set
    @Volatile var transport: BaseTransportConfig? = null
        private set
    @Volatile var hmiLevel = HMILevel.HMI_NONE
        private set
    val subscribed: MutableSet<ButtonName> = ConcurrentHashMap.newKeySet()
    /** The stream the app opened, and the frames and bytes that arrived on it. */
    @Volatile var streamParams: VideoStreamingParameters? = null
        internal set
    @Volatile var frames = 0
        internal set
    @Volatile var bytes = 0L
        internal set

    fun hmi(level: HMILevel) {
        hmiLevel = level
        manager?.notify(FunctionID.ON_HMI_STATUS, OnHMIStatus(level))
    }

    /** Only buttons the app subscribed to are sent, as on the real head unit. */
    fun press(name: ButtonName, mode: ButtonPressMode = ButtonPressMode.SHORT) {
        if (name in subscribed) manager?.notify(FunctionID.ON_BUTTON_PRESS, OnButtonPress(name, mode))
    }

    fun dropTransport() {
        manager?.dispose()
    }

    fun reset() {
        dropTransport()
        reports = Reports()
        streamParams = null
        frames = 0
        bytes = 0
    }

    internal fun connected(m: SdlManager, via: BaseTransportConfig?) {
        manager = m
        transport = via
        hmiLevel = HMILevel.HMI_NONE
        subscribed.clear()
    }

    internal fun disconnected(m: SdlManager) {
        if (manager !== m) return
        manager = null
        streamParams = null
    }
}
