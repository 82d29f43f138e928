/*
 * Stand-in for the enums of com.smartdevicelink.proxy.rpc.enums in the SmartDeviceLink Android
 * library (not served here), with only the values the app's SDL session and the stand-in bike use.
 */
package com.smartdevicelink.proxy.rpc.enums

enum class HMILevel { HMI_FULL, HMI_LIMITED, HMI_BACKGROUND, HMI_NONE }

enum class ButtonName { OK, SEEKLEFT, SEEKRIGHT, TUNEUP, TUNEDOWN, SEARCH, CUSTOM_BUTTON }

enum class ButtonPressMode { LONG, SHORT }

enum class AppHMIType { NAVIGATION }

enum class SystemCapabilityType { VIDEO_STREAMING }

enum class VideoStreamingCodec { H264 }

enum class VideoStreamingProtocol { RAW, RTP }
