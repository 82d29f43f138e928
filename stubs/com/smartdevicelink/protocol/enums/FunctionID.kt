/*
 * Stand-in for com.smartdevicelink.protocol.enums.FunctionID of the SmartDeviceLink Android library
 * (not served here): the notifications the app's SDL session listens to.
 */
package com.smartdevicelink.protocol.enums

enum class FunctionID { ON_HMI_STATUS, ON_BUTTON_PRESS }
