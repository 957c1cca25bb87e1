/* Stand-in for the Pangle (CSJ) ad SDK's privacy controller (com.bytedance.sdk.openadsdk.TTCustomController): the app says what the SDK may read; by default nothing. */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public abstract class TTCustomController {
    public boolean isCanUsePermissionRecordAudio() { return false; }
    public boolean isCanUseAndroidId() { return false; }
    public String getAndroidId() { return ""; }
    public boolean isCanUseWriteExternal() { return false; }
    public String getMacAddress() { return ""; }
    public boolean isCanUseWifiState() { return false; }
    public String getDevOaid() { return ""; }
    public MediationPrivacyConfig getMediationPrivacyConfig() { return null; }
}
