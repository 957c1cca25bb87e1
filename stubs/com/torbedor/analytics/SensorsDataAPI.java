/*
 * Stand-in for the analytics SDK's entry (a Sensors-style SDK under com.torbedor.analytics) that
 * can't be had here. It uploads nothing: it keeps in memory what it is given (events with the
 * super properties merged in, profile properties, timers, the login id) so the app's own
 * analytics code runs and can be checked.
 */
package com.torbedor.analytics;

import android.content.Context;

import com.torbedor.analytics.listener.SAEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SensorsDataAPI {

    private static SensorsDataAPI sInstance;
    private static SAConfigOptions sConfigOptions;
    private static final AtomicLong sIncrementId = new AtomicLong();

    /** Every tracked event: name under "event", merged properties under "properties". */
    public final List<JSONObject> events = new ArrayList<>();
    public final JSONObject profile = new JSONObject();
    public final JSONObject superProperties = new JSONObject();
    private final List<SAEventListener> mListeners = new ArrayList<>();
    private final Map<String, long[]> mTimers = new ConcurrentHashMap<>();
    private SensorsDataDynamicSuperProperties mDynamic;
    private String mLoginId;

    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions options) {
        sConfigOptions = options;
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
    }

    /**
     * Unlike the SDK, whose sharedInstance called before startWithConfigOptions gives an instance
     * that records nothing, this stub creates a working instance, so events tracked before start
     * are kept.
     */
    public static synchronized SensorsDataAPI sharedInstance() {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        return sInstance;
    }

    public static SAConfigOptions getConfigOptions() {
        return sConfigOptions;
    }

    public static long getIncrementId() {
        return sIncrementId.incrementAndGet();
    }

    public String getLoginId() {
        return mLoginId;
    }

    public synchronized void addEventListener(SAEventListener listener) {
        mListeners.add(listener);
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties dynamic) {
        mDynamic = dynamic;
    }

    public synchronized void login(String loginId) {
        mLoginId = loginId;
        for (SAEventListener l : mListeners) {
            l.login();
        }
    }

    public synchronized void profileSet(JSONObject properties) {
        merge(profile, properties);
    }

    /**
     * The SDK also adds preset properties such as the event time and device fields and queues the
     * event for upload; this stub keeps only the merged super, dynamic and given properties in
     * events.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        merge(merged, superProperties);
        if (mDynamic != null) {
            merge(merged, mDynamic.getDynamicSuperProperties());
        }
        merge(merged, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", merged);
        } catch (Exception ignored) {
        }
        events.add(event);
        for (SAEventListener l : mListeners) {
            l.trackEvent(event);
        }
    }

    public void trackAppInstall(JSONObject properties) {
        track("$AppInstall", properties);
    }

    /**
     * Empty here; in the SDK this turns on automatic $AppViewScreen events for fragments.
     */
    public void trackFragmentAppViewScreen() {
    }

    public void trackViewScreen(Object page) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("$screen_name", page == null ? null : page.getClass().getName());
        } catch (Exception ignored) {
        }
        track("$AppViewScreen", properties);
    }

    /** Starts a timer for the event; the returned id names it in pause, resume and end. */
    public String trackTimerStart(String eventName) {
        String id = eventName + "_SATimer_" + UUID.randomUUID();
        mTimers.put(id, new long[]{System.currentTimeMillis(), 0L, 0L});
        return id;
    }

    public void trackTimerPause(String id) {
        long[] t = mTimers.get(id);
        if (t != null && t[2] == 0L) {
            t[1] += System.currentTimeMillis() - t[0];
            t[2] = 1L;
        }
    }

    public void trackTimerResume(String id) {
        long[] t = mTimers.get(id);
        if (t != null && t[2] == 1L) {
            t[0] = System.currentTimeMillis();
            t[2] = 0L;
        }
    }

    /** Tracks the event under the name the timer was started with, with its $event_duration in seconds. */
    public void trackTimerEnd(String id, JSONObject properties) {
        long[] t = mTimers.remove(id);
        JSONObject p = properties == null ? new JSONObject() : properties;
        String name = id;
        if (t != null) {
            long ms = t[1] + (t[2] == 0L ? System.currentTimeMillis() - t[0] : 0L);
            try {
                p.put("$event_duration", ms / 1000.0);
            } catch (Exception ignored) {
            }
            int i = id.indexOf("_SATimer_");
            name = i >= 0 ? id.substring(0, i) : id;
        }
        track(name, p);
    }

    /**
     * Empty here; the SDK sends its queued events to the server at once.
     */
    public synchronized void flush() {
    }

    public synchronized void onAppExitClearData() {
        events.clear();
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String k = it.next();
                into.put(k, from.get(k));
            }
        } catch (Exception ignored) {
        }
    }
}
