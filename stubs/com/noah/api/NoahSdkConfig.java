/* Stand-in for the Noah ad SDK's start settings (com.noah.api.NoahSdkConfig). */
package com.noah.api;

/**
 * Drops the app key and outer settings, which the SDK uses.
 */
public class NoahSdkConfig {

    public interface NoahOuterSettings {
        String getOAID();

        String getOAID2();
    }

    public static class Builder {

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings settings) {
            return this;
        }

        public NoahSdkConfig build() {
            return new NoahSdkConfig();
        }
    }
}
