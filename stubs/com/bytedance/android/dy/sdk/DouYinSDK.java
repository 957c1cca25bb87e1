// Stand-in for the Douyin short-drama SDK entry (closed content and player host, not served).
// init keeps the settings, start marks the SDK ready and tells the init listeners. Its series catalogue
// holds only the series infos it is given (setSeriesInfo, by tests); any other series is an error.
package com.bytedance.android.dy.sdk;

import com.bytedance.android.dy.sdk.api.InitializeListener;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.api.base.VideoCommonCallback;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLight;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager;
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesDetail;
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesInfo;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig;
import com.bytedance.android.dy.sdk.internal.series.SeriesLightPlayer;
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DouYinSDK implements ISeriesLight {
    private static final DouYinSDK INSTANCE = new DouYinSDK();
    private final List<InitializeListener> listeners = new ArrayList<>();
    private SdkInitConfig config;
    private boolean ready;
    private SeriesLightPlayer lightPlayer;
    private final Map<Long, OpenSeriesInfo> seriesInfos = new HashMap<>();

    public static DouYinSDK getInstance() {
        return INSTANCE;
    }

    public void init(SdkInitConfig config) {
        this.config = config;
    }

    public void intVideoConfig(VideoInitConfig config) {
    }

    public boolean isSVideoReady() {
        return ready;
    }

    public void registerInitializeListener(InitializeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Without init there is nothing to start: the listeners hear a failure. */
    public void start() {
        List<InitializeListener> all = new ArrayList<>(listeners);
        if (config != null && config.getInitializeListener() != null) all.add(0, config.getInitializeListener());
        ready = config != null;
        for (InitializeListener l : all) {
            if (ready) l.onInitializeSuccess(); else l.onInitializeFail(-1);
        }
    }

    public void setSeriesInfo(Long seriesId, OpenSeriesInfo info) {
        seriesInfos.put(seriesId, info);
    }

    /** Answers at once: the series' info (no episodes), or an error for a series it does not hold. */
    @Override
    public void getSeriesDetail(Long seriesId, int startIndex, int count, int direction, String requestId,
                                VideoCommonCallback<OpenSeriesDetail, String> callback) {
        OpenSeriesInfo info = seriesInfos.get(seriesId);
        if (info == null) {
            callback.onError("series not available");
            return;
        }
        OpenSeriesDetail detail = new OpenSeriesDetail();
        detail.openAlbumInfo = info;
        detail.openEpisodeInfo = new ArrayList<>();
        callback.onSuccess(detail);
    }

    /** The light player's manager; layouts made afterwards report to its listener. */
    @Override
    public ISeriesLightManager initSeriesLight(SeriesLightManagerConfig config) {
        lightPlayer = new SeriesLightPlayer(config);
        return lightPlayer;
    }

    /** Null until initSeriesLight. */
    @Override
    public ISeriesLightLayout createSeriesLightView(SeriesLightViewConfig config) {
        return lightPlayer == null ? null : lightPlayer.newLayout(config.context);
    }
}
