// Stand-in for the Douyin short-drama SDK's feed ad style (closed SDK, not served).
package com.bytedance.android.dy.sdk.internal.awemeopen;

public class FeedDrawAdConfig {
}
