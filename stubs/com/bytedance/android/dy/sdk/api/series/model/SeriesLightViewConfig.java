// Stand-in for the Douyin short-drama SDK's light-player view settings (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.series.model;

import android.content.Context;

public class SeriesLightViewConfig {
    public final Context context;

    public SeriesLightViewConfig(Context context) {
        this.context = context;
    }
}
