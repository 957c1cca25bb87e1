/*
 * Counts started activities in a static field. onAppForeground fires when the count leaves zero
 * and onAppBackground when it returns to zero, and subclasses override those two hooks.
 */
package org.eclipse.paho.mqttv5.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Activity callbacks that also tell when the app as a whole comes to or leaves the foreground. */
public class CommonActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so isAppForeground reads it without an instance. For example: A starts (1,
     * foreground), B starts (2), A stops (1), B stops (0, background).
     */
    private static int sStarted;

    public static boolean isAppForeground() {
        return sStarted > 0;
    }

    public void onAppForeground() {
    }

    public void onAppBackground() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++sStarted == 1) {
            onAppForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives with no matching
        // start.
        if (sStarted > 0 && --sStarted == 0) {
            onAppBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
