// Stand-in for the Douyin short-drama SDK's init settings (closed SDK, not served).
package com.bytedance.android.dy.sdk.api;

import android.app.Application;

import com.bytedance.android.dy.sdk.api.privacy.DYPrivacyConfig;

/**
 * Keeps only application, app id and init listener; package name, version, timeout, channel and
 * privacy settings are dropped, unlike the SDK.
 */
public class SdkInitConfig {
    public final Application application;
    public final String appId;
    final InitializeListener listener;

    private SdkInitConfig(Builder b) {
        application = b.application;
        appId = b.appId;
        listener = b.listener;
    }

    public InitializeListener getInitializeListener() {
        return listener;
    }

    public static class Builder {
        private final Application application;
        private final String appId;
        private InitializeListener listener;

        public Builder(Application application, String appId, String packageName, String version, long timeoutMillis) {
            this.application = application;
            this.appId = appId;
        }

        public Builder channel(String channel) {
            return this;
        }

        public Builder privacyConfig(DYPrivacyConfig config) {
            return this;
        }

        public Builder initializeListener(InitializeListener listener) {
            this.listener = listener;
            return this;
        }

        public SdkInitConfig build() {
            return new SdkInitConfig(this);
        }
    }
}
