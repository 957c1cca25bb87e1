package com.galtedor.adsdk.comm;

/** The ad position last requested, for crash reports. */
public class PosIdManager {
    private static final PosIdManager instance = new PosIdManager();
    private volatile String posId = "";

    public static PosIdManager getInstance() {
        return instance;
    }

    public String getPosId() {
        return posId;
    }
}
