// Stand-in for the Douyin short-drama SDK entry (closed content and player host, not served).
// init keeps the settings, start marks the SDK ready and tells the init listeners.
package com.bytedance.android.dy.sdk;

import com.bytedance.android.dy.sdk.api.InitializeListener;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig;

import java.util.ArrayList;
import java.util.List;

public class DouYinSDK {
    private static final DouYinSDK INSTANCE = new DouYinSDK();
    private final List<InitializeListener> listeners = new ArrayList<>();
    private SdkInitConfig config;
    private boolean ready;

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
}
