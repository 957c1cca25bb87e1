// Stand-in for the Douyin short-drama SDK's light-player view settings (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.series.model;

public class SeriesLightViewConfig {
}
