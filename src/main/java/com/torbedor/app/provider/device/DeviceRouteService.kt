/*
 * Exposes Device through the router at /main/device/device/, implementing RouteDevice and
 * DeviceInfo by forwarding every call and property read to the Device singleton. Every instance
 * shares Device's cached state, so its identifiers and screen sizes match those Device reports
 * directly.
 */
package com.torbedor.app.provider.device

import com.torbedor.router.annotation.Module
import com.torbedor.router.annotation.Route
import com.torbedor.router.api.RouteDevice

import deviceinfo.DeviceInfo

/**
 * 设备信息路由服务，委托给 [Device]
 */
@Route(path = "/main/device/device/")
@Module("eva")
class DeviceRouteService :  RouteDevice, DeviceInfo {
    override fun fillParams(params: MutableMap<String, String>) {
        device.fillParams(params)
    }
    override fun getEmptyDeviceId(desensitization: Boolean): String {
        return device.getEmptyDeviceId(desensitization)
    }
    override fun getDeviceId(desensitization: Boolean): String {
        return device.getDeviceId(desensitization)
    }

    override fun getUniqueId(desensitization: Boolean): String {
        return device.getUniqueId(desensitization)
    }

    override val displayHeight: Int
        get() = device.displayHeight

    override val displayWidth: Int
        get() = device.displayWidth

    private val device: Device = Device
}
