// Stand-in for a Douyin short-drama SDK callback type (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.series;

public interface SeriesFeedLayoutPlayerListener {
}
