/*
 * Stand-in for com.smartdevicelink.streaming.video.VideoStreamingParameters of the SmartDeviceLink
 * Android library (not served here): the size, bitrate (b/s) and frame rate of the video stream.
 */
package com.smartdevicelink.streaming.video

import com.smartdevicelink.proxy.rpc.ImageResolution

class VideoStreamingParameters {
    var resolution: ImageResolution? = null
    var bitrate = 0
    var frameRate = 0
}
