package com.galtedor.adsdk.comm;

import android.os.SystemClock;

/** Lets one action through per second: a repeat within 1000 ms of the last one let through is filtered. */
public class DoubleClickFilter {
    private long last = -1000;

    public synchronized boolean isFiltered() {
        long now = SystemClock.elapsedRealtime();
        if (now - last < 1000) {
            return true;
        }
        last = now;
        return false;
    }

    public boolean isFastDoubleClick() {
        return isFiltered();
    }
}
