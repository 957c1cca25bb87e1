// Stand-in for the Douyin short-drama SDK's feed load listener (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.feed;

public interface FeedLayoutLoadListener {
}
