package com.torbedor.iReader.app;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/** Marks of the launch and when each was reached (ms since boot). */
public class StartupTracer {

    private static final StartupTracer sInstance = new StartupTracer();
    private final Map<String, Long> mMarks = new LinkedHashMap<>();

    public static StartupTracer getInstance() {
        return sInstance;
    }

    public synchronized void mark(String name) {
        mMarks.put(name, SystemClock.elapsedRealtime());
    }
}
