// Stand-in for the Douyin short-drama SDK's privacy settings (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.privacy;

public class DYPrivacyConfig {
    public static class Builder {
        public Builder isCanUseImei(boolean can) {
            return this;
        }

        public Builder isCanUseMac(boolean can) {
            return this;
        }

        public DYPrivacyConfig build() {
            return new DYPrivacyConfig();
        }
    }
}
