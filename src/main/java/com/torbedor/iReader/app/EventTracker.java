/*
 * Keeps one shared map of named milestones and the boot-relative time each was reached.
 */
package com.torbedor.iReader.app;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/** Launch milestones and when each was reached (ms since boot). */
public class EventTracker {

    private static final EventTracker sInstance = new EventTracker();
    private final Map<String, Long> mEvents = new LinkedHashMap<>();

    public static EventTracker getInstance() {
        return sInstance;
    }

    public synchronized void record(String event) {
        // A repeated name gets the new time but keeps its first place in the map's order.
        mEvents.put(event, SystemClock.elapsedRealtime());
    }
}
