// Stand-in for the Douyin short-drama SDK's video settings (closed SDK, not served).
package com.bytedance.android.dy.sdk.internal.awemeopen;

public class VideoInitConfig {
    public static class Builder {
        public Builder setFeedDrawAdConfig(FeedDrawAdConfig config) {
            return this;
        }

        public VideoInitConfig build() {
            return new VideoInitConfig();
        }
    }
}
