/*
 * Stand-in for com.smartdevicelink.managers.video.VideoStreamManager of the SmartDeviceLink Android
 * library (not served here), with the raw-stream call shaped like the library's startVideoStream:
 * the bike (StandInBike) takes the stream only in HMI FULL or LIMITED and counts the frames.
 */
package com.smartdevicelink.managers.video

import com.smartdevicelink.managers.StandInBike
import com.smartdevicelink.proxy.interfaces.IVideoStreamListener
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import com.smartdevicelink.streaming.video.VideoStreamingParameters

class VideoStreamManager internal constructor() {
    /** Opens the video service at [parameters]; null when the bike does not show the app. */
    fun startVideoStream(isEncrypted: Boolean, parameters: VideoStreamingParameters): IVideoStreamListener? {
        if (StandInBike.hmiLevel != HMILevel.HMI_FULL && StandInBike.hmiLevel != HMILevel.HMI_LIMITED) return null
        StandInBike.streamParams = parameters
        return IVideoStreamListener { _, _, length, _ ->
            StandInBike.frames++
            StandInBike.bytes += length
        }
    }

    fun stopStreaming() {
        StandInBike.streamParams = null
    }
}
