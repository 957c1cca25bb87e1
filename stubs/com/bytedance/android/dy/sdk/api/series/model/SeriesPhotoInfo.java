// Stand-in for the Douyin short-drama SDK cover image model (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.series.model;

public class SeriesPhotoInfo {
}
