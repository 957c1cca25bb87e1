/*
 * Registers, at most once, an activity lifecycle callback that sends a "page_open" behaviour event
 * through BEvent.event each time an activity resumes. The activity's simple class name goes under
 * "page".
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** After privacy consent: records each page the user opens as a behaviour event. */
public class BehaviorCollector {

    /**
     * Read and set under the class lock in init, so a second init call returns before registering
     * a second callback that would double every event.
     */
    private static boolean sStarted;

    public static synchronized void init(Application app) {
        if (sStarted) {
            return;
        }
        sStarted = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            // Resume also fires when a page comes back to the front, so one page can be reported
            // many times.
            @Override
            public void onActivityResumed(Activity a) {
                Map<String, String> params = new HashMap<>();
                params.put("page", a.getClass().getSimpleName());
                BEvent.event("page_open", params);
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
