/* Stand-in for the analytics SDK's start options (see SensorsDataAPI): it only keeps the settings. */
package com.torbedor.analytics;

/**
 * Each setter stores its flag and returns this for chaining; serverUrl is fixed at construction.
 */
public class SAConfigOptions {

    public final String serverUrl;
    public int autoTrackEventType;
    public boolean javaScriptBridge;
    public boolean collectAndroidId;
    public boolean log;
    public boolean visualizedAutoTrack;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int type) {
        autoTrackEventType = type;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        javaScriptBridge = enable;
        return this;
    }

    public SAConfigOptions enableCollectAndroidId(boolean enable) {
        collectAndroidId = enable;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        visualizedAutoTrack = enable;
        return this;
    }
}
