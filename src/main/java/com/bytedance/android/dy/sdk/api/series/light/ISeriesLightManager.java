/*
 * Adds to the lifecycle interface: forwarding hidden-state changes, seeking, and unlocking an
 * episode, which returns a boolean result.
 */
package com.bytedance.android.dy.sdk.api.series.light;

import com.bytedance.android.dy.sdk.api.feed.api.ILifeCycleInterface;

public interface ISeriesLightManager extends ILifeCycleInterface {
    void deliverHiddenChanged(boolean hidden);

    void seekTo(int seek);

    boolean unlockSeries(long seriesId,int index, int unlockType, int reason);
}
