// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The activity last resumed, as the SDK's lifecycle hook reported it. */
public class ActivityHandler {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void onResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static Activity getCurrentResumedActivity() {
        return resumed.get();
    }
}
