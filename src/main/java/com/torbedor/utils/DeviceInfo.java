/*
 * Static shortcuts that pass the context from AppContextHolder to the shared SystemHelper instance
 * and return its answers.
 */
package com.torbedor.utils;

public class DeviceInfo {

    public static String getDeviceId() {
        return SystemHelper.SystemHelperInstance.instance.getDeviceId(AppContextHolder.getContext());
    }

    public static boolean checkEnvironmentFlag() {
        return SystemHelper.SystemHelperInstance.instance.checkEnvironment(AppContextHolder.getContext());
    }

}
