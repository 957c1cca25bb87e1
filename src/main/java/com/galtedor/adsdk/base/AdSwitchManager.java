package com.galtedor.adsdk.base;

/** A finished download waiting for its app to be installed. */
public class AdSwitchManager {
    public final String downloadUrl;
    public final String pkg;
    public final int notifyId;

    public AdSwitchManager(String downloadUrl, String pkg, int notifyId) {
        this.downloadUrl = downloadUrl;
        this.pkg = pkg;
        this.notifyId = notifyId;
    }
}
