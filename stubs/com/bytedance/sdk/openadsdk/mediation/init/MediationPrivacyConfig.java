/* Stand-in for the Pangle mediation privacy settings (com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig): by default personal ads are limited and nothing is recommended by program. */
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() { return true; }
    public boolean isProgrammaticRecommend() { return false; }
}
