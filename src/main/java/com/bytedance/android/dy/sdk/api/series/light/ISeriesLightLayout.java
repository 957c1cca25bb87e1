/*
 * Contract for one series view: bind it to an episode, react to selection, control playback, and
 * expose its View.
 */
package com.bytedance.android.dy.sdk.api.series.light;

import android.view.View;

public interface ISeriesLightLayout {
    void bind(long seriesId, long episodeId, int index);

    void selected();

    void unSelected();

    void unBind();

    void setSpeed(float speed);

    void pauseOrPlay();

    View getView();
}
