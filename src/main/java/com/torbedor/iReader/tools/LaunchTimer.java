package com.torbedor.iReader.tools;

import android.os.SystemClock;

/** When the launch screen started (ms since boot). */
public class LaunchTimer {

    public static long startTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
