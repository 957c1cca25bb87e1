/*
 * The entry point of the light series feature: it requests series detail, creates the per-episode
 * views, and creates the manager that drives playback lifecycle.
 */
package com.bytedance.android.dy.sdk.api.series.light;

import com.bytedance.android.dy.sdk.api.base.VideoCommonCallback;
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesDetail;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig;

public interface ISeriesLight {
    /**
     * Asks for count episodes from startIndex in the given direction. The result comes through the
     * callback, typed with OpenSeriesDetail and String.
     */
    void getSeriesDetail(Long seriesId, int startIndex, int count, int direction, String requestId, VideoCommonCallback<OpenSeriesDetail, String> callback);

    ISeriesLightLayout createSeriesLightView(SeriesLightViewConfig seriesLightViewConfig);

    ISeriesLightManager initSeriesLight(SeriesLightManagerConfig seriesLightManagerConfig);
}
