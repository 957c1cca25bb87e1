/* Stand-in for the Qumeng ad SDK's entry (com.qumeng.advlib.api.AiClkAdManager): init takes the settings; there is no ad service behind it and no callback to answer. */
package com.qumeng.advlib.api;

import com.qumeng.advlib.core.QMConfig;

public class AiClkAdManager {
    private static final AiClkAdManager sInstance = new AiClkAdManager();

    public static AiClkAdManager getInstance() {
        return sInstance;
    }

    public void init(QMConfig config) {
    }
}
