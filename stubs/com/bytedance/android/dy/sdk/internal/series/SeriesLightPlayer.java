// Stand-in for the Douyin short-drama SDK's series light player (closed player, not served). It decodes
// no video: each layout is a black view, and selecting, toggling or leaving it moves a play state that
// the manager's listener hears. Unlocking needs the SDK's ad or payment, so it always fails.
package com.bytedance.android.dy.sdk.internal.series;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager;
import com.bytedance.android.dy.sdk.api.series.listener.SeriesLightPlayerListener;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;

import java.util.HashMap;

/**
 * Lifecycle calls other than onDestroy do nothing here, and onDestroy only stops the selected
 * layout; seekTo merely reports the given position as progress, since no stream exists to move.
 */
public class SeriesLightPlayer implements ISeriesLightManager {
    private final SeriesLightPlayerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Layout current;

    public SeriesLightPlayer(SeriesLightManagerConfig config) {
        listener = config.playerListener;
    }

    public ISeriesLightLayout newLayout(Context context) {
        return new Layout(context);
    }

    @Override public void deliverHiddenChanged(boolean hidden) {}

    @Override public void seekTo(int seek) {
        if (current != null && listener != null) listener.onPlayerProgress(current.seriesId, current.episodeId, seek, new HashMap<>());
    }

    @Override public boolean unlockSeries(long seriesId, int index, int unlockType, int reason) {
        return false;
    }

    @Override public void onCreate() {}
    @Override public void onStart() {}
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onStop() {}

    @Override public void onDestroy() {
        if (current != null) current.unSelected();
    }

    private class Layout implements ISeriesLightLayout {
        private final FrameLayout view;
        private Long seriesId;
        private Long episodeId;
        private boolean playing;

        Layout(Context context) {
            view = new FrameLayout(context);
            view.setBackgroundColor(Color.BLACK);
        }

        @Override public void bind(long seriesId, long episodeId, int index) {
            this.seriesId = seriesId;
            this.episodeId = episodeId;
        }

        @Override public void selected() {
            current = this;
            if (episodeId == null || playing) return;
            playing = true;
            Long series = seriesId, episode = episodeId;
            // Playback starts once the player is ready, after this call returns.
            main.post(() -> {
                if (playing && episode.equals(episodeId) && listener != null) listener.onPlayerStart(series, episode, new HashMap<>());
            });
        }

        @Override public void unSelected() {
            if (!playing) return;
            playing = false;
            if (listener != null) listener.onPlayerStop(seriesId, episodeId, new HashMap<>());
        }

        @Override public void unBind() {
            unSelected();
            seriesId = null;
            episodeId = null;
        }

        /**
         * The speed is ignored here, as nothing plays that could be sped up or slowed down.
         */
        @Override public void setSpeed(float speed) {}

        @Override public void pauseOrPlay() {
            if (episodeId == null) return;
            playing = !playing;
            if (listener == null) return;
            if (playing) listener.onPlayerResume(seriesId, episodeId, new HashMap<>());
            else listener.onPlayerPause(seriesId, episodeId, new HashMap<>());
        }

        @Override public View getView() {
            return view;
        }
    }
}
