/* Stand-in for the Baidu ad SDK's permission switches (com.baidu.mobads.sdk.api.MobadsPermissionSettings): the stand-in reads no device id, so the switch has nothing to change. */
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {

    public static void setPermissionReadDeviceID(boolean allow) {
    }
}
