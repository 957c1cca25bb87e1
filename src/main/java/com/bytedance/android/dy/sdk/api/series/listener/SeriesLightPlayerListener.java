/*
 * Receives the playback events of a series episode. Each event carries the series id, the episode
 * id, and an extra map.
 */
package com.bytedance.android.dy.sdk.api.series.listener;

import java.util.Map;

public interface SeriesLightPlayerListener {
    /**
     * Progress arrives as an int, and this interface does not fix its unit.
     */
    void onPlayerProgress(Long seriesId, Long episodeId, int progress, Map<String, Object> extra);
    //播放
    void onPlayerStart(Long seriesId, Long episodeId, Map<String, Object> extra);
    //暂停
    void onPlayerPause(Long seriesId, Long episodeId, Map<String, Object> extra);
    //恢复
    void onPlayerResume(Long seriesId, Long episodeId, Map<String, Object> extra);
    //循环播放
    void onPlayerRestart(Long seriesId, Long episodeId, Map<String, Object> map);
    //播放结束
    void onPlayerComplete(Long seriesId, Long episodeId, Map<String, Object> extra);
    //关闭播放器
    void onPlayerStop(Long seriesId, Long episodeId, Map<String, Object> extra);
}
