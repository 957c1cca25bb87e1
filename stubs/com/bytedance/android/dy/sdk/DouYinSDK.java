// Stand-in for the Douyin short-drama SDK entry (closed content and player host, not served).
// init keeps the settings, start marks the SDK ready and tells the init listeners.
package com.bytedance.android.dy.sdk;

import com.bytedance.android.dy.sdk.api.InitializeListener;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig;
import com.bytedance.android.dy.sdk.internal.series.SeriesLightPlayer;
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig;

import java.util.ArrayList;
import java.util.List;

public class DouYinSDK {
    private static final DouYinSDK INSTANCE = new DouYinSDK();
    private final List<InitializeListener> listeners = new ArrayList<>();
    private SdkInitConfig config;
    private boolean ready;
    private SeriesLightPlayer lightPlayer;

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

    /** The light player's manager; layouts made afterwards report to its listener. */
    public ISeriesLightManager initSeriesLight(SeriesLightManagerConfig config) {
        lightPlayer = new SeriesLightPlayer(config);
        return lightPlayer;
    }

    /** Null until initSeriesLight. */
    public ISeriesLightLayout createSeriesLightView(SeriesLightViewConfig config) {
        return lightPlayer == null ? null : lightPlayer.newLayout(config.context);
    }
}
