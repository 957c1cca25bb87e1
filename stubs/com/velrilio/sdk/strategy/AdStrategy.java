// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.strategy;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

/** One ad source in a placement's waterfall, and its load state during one load. */
public class AdStrategy {
    private final String strategyId;
    private final String name;
    private final int channelId;
    private final String channelPlacementId;
    private final String adapterClass;
    private final Map<String, Object> options = new HashMap<>();
    public long loadTimeout;
    public long expireTime;
    public int ecpm;
    public boolean c2c, preload, backup;
    public int timeoutLoadMode, timeoutLoadState;
    private boolean preloadPending, backupPending, adSourceNotified, requested;
    private boolean loadSuccess, loadFail;
    private WMAdapterError loadError;
    private long readyTime;
    private int timeoutStatus;
    private String loadId;

    public AdStrategy(String strategyId, String name, int channelId, String channelPlacementId, String adapterClass) {
        this.strategyId = strategyId;
        this.name = name;
        this.channelId = channelId;
        this.channelPlacementId = channelPlacementId;
        this.adapterClass = adapterClass;
    }

    public String getStrategyId() { return strategyId; }
    public String getName() { return name; }
    public int getChannelId() { return channelId; }
    public String getChannelPlacementId() { return channelPlacementId; }
    public String getAdapterClass() { return adapterClass; }
    public Map<String, Object> getOptions() { return options; }
    public long getLoadTimeout() { return loadTimeout; }
    public int getEcpm() { return ecpm; }
    public int getSubCategory() { return 0; }
    public float getCurrencyCoefficient() { return 1f; }
    public Float getExchangeRate() { return null; }
    public boolean isC2C() { return c2c; }
    public boolean isPreload() { return preload; }
    public boolean isBackup() { return backup; }
    public boolean isPreloadPending() { return preloadPending; }
    public void setPreloadPending(boolean v) { preloadPending = v; }
    public boolean isBackupPending() { return backupPending; }
    public void setBackupPending(boolean v) { backupPending = v; }
    public boolean isNotifyAdSourceStatus() { return true; }
    public boolean isAdSourceNotified() { return adSourceNotified; }
    public void setAdSourceNotified(boolean v) { adSourceNotified = v; }
    public void setRequested(boolean v) { requested = v; }
    public void setLoadId(String v) { loadId = v; }
    public boolean isLoadSuccess() { return loadSuccess; }
    public void setLoadSuccess(boolean v) { loadSuccess = v; }
    public boolean isLoadFail() { return loadFail; }
    public void setLoadFail(boolean v, WMAdapterError error) { loadFail = v; loadError = error; }
    public WMAdapterError getPreloadAdapterError() { return loadError; }
    public void setReadyTime(long t) { readyTime = t; }
    public boolean isExpired() { return expireTime > 0 && readyTime > 0 && System.currentTimeMillis() - readyTime > expireTime; }
    public void setTimeoutStatus(int v) { timeoutStatus = v; }
    public int getTimeoutLoadMode() { return timeoutLoadMode; }
    public int getTimeoutLoadState() { return timeoutLoadState; }

    public void resetLoadState() {
        loadSuccess = loadFail = requested = adSourceNotified = preloadPending = backupPending = false;
        loadError = null;
        readyTime = 0;
        timeoutStatus = 0;
    }
}
