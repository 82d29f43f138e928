/*
 * Stand-in for com.smartdevicelink.managers.lifecycle.SystemCapabilityManager of the SmartDeviceLink
 * Android library (not served here): answers at once with the video capability StandInBike reports.
 */
package com.smartdevicelink.managers.lifecycle

import com.smartdevicelink.managers.StandInBike
import com.smartdevicelink.proxy.interfaces.OnSystemCapabilityListener
import com.smartdevicelink.proxy.rpc.enums.SystemCapabilityType

class SystemCapabilityManager internal constructor() {
    fun getCapability(type: SystemCapabilityType, listener: OnSystemCapabilityListener?, forceUpdate: Boolean): Any? {
        val capability = StandInBike.reports.video.takeIf { type == SystemCapabilityType.VIDEO_STREAMING }
        if (capability != null) listener?.onCapabilityRetrieved(capability) else listener?.onError("$type not reported")
        return capability
    }
}
