/*
 * Stand-in for the RPC messages and structs of com.smartdevicelink.proxy.rpc in the SmartDeviceLink
 * Android library (not served here), with only the fields the app's SDL session reads or sends.
 */
package com.smartdevicelink.proxy.rpc

import com.smartdevicelink.proxy.RPCMessage
import com.smartdevicelink.proxy.RPCNotification
import com.smartdevicelink.proxy.rpc.enums.ButtonName
import com.smartdevicelink.proxy.rpc.enums.ButtonPressMode
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import com.smartdevicelink.proxy.rpc.enums.VideoStreamingCodec
import com.smartdevicelink.proxy.rpc.enums.VideoStreamingProtocol

data class VehicleType(val make: String?, val model: String?, val modelYear: String?, val trim: String?)

data class SdlMsgVersion(val majorVersion: Int?, val minorVersion: Int?)

class RegisterAppInterfaceResponse(
    val vehicleType: VehicleType?,
    val systemSoftwareVersion: String?,
    val sdlVersion: String?,
    val sdlMsgVersion: SdlMsgVersion?,
)

data class ImageResolution(val resolutionWidth: Int?, val resolutionHeight: Int?)

data class VideoStreamingFormat(val protocol: VideoStreamingProtocol?, val codec: VideoStreamingCodec?)

/** [maxBitrate] in kb/s. */
data class VideoStreamingCapability(
    val preferredResolution: ImageResolution?,
    val maxBitrate: Int?,
    val preferredFPS: Int?,
    val supportedFormats: List<VideoStreamingFormat>?,
)

class OnHMIStatus(val hmiLevel: HMILevel?) : RPCNotification()

class OnButtonPress(val buttonName: ButtonName?, val buttonPressMode: ButtonPressMode?) : RPCNotification()

class SubscribeButton(val buttonName: ButtonName) : RPCMessage()
