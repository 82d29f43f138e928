/*
 * Stand-in for com.smartdevicelink.proxy.RPCMessage and RPCNotification of the SmartDeviceLink
 * Android library (not served here): the base types of the messages in proxy.rpc.
 */
package com.smartdevicelink.proxy

open class RPCMessage

open class RPCNotification : RPCMessage()
