/* Stand-in for the JD ad SDK's start settings (com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig): keeps the app id. */
package com.jd.ad.sdk.bl.initsdk;

/**
 * Keeps only the app id; the SDK also applies the log flag and the privacy controller.
 */
public class JADYunSdkConfig {
    final String appId;

    JADYunSdkConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public Builder setPrivateController(JADPrivateController controller) {
            return this;
        }

        public JADYunSdkConfig build() {
            return new JADYunSdkConfig(appId);
        }
    }
}
