/*
 * Stand-in for com.smartdevicelink.proxy.interfaces.IVideoStreamListener and
 * OnSystemCapabilityListener of the SmartDeviceLink Android library (not served here).
 */
package com.smartdevicelink.proxy.interfaces

/** Takes encoded H.264 frames for the video service. */
fun interface IVideoStreamListener {
    fun sendFrame(data: ByteArray, offset: Int, length: Int, presentationTimeUs: Long)
}

interface OnSystemCapabilityListener {
    fun onCapabilityRetrieved(capability: Any?)
    fun onError(info: String?)
}
