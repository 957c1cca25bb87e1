/* Stand-in for the Pangle (CSJ) ad SDK's start settings (com.bytedance.sdk.openadsdk.TTAdConfig): keeps the app id; the other settings have nothing to act on here. */
package com.bytedance.sdk.openadsdk;

/**
 * Only the app id survives build; name, theme, notify, debug, download, multi-process, mediation
 * and privacy controller settings are dropped here.
 */
public class TTAdConfig {
    final String appId;

    TTAdConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder useMediation(boolean use) {
            return this;
        }

        public Builder customController(TTCustomController controller) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId);
        }
    }
}
