/*
 * Keeps a weak reference to the most recently started activity and a running count of started
 * minus stopped activities, fed by lifecycle callbacks that registerLifecycle attaches to the
 * Application once. The callbacks also record wall-clock times for the latest resume, pause and
 * stop. initConfig runs once and decides controlEnabled; each callback reads that flag when it
 * fires, so starts and stops seen before initConfig never touch DownloadInstallManager.
 */
package com.galtedor.adsdk.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galtedor.adsdk.bean.AdConfig;

import java.lang.ref.WeakReference;

/**
 * Tracks the top activity and the number of started activities; with install control enabled,
 * the install receiver is registered while the app is in the foreground and unregistered otherwise.
 */
public class ActivityLifecycleTracker {

    /**
     * Weak so the tracker never keeps a finished activity alive; get() returns null once it has
     * been collected.
     */
    private WeakReference<Activity> topActivityRef;
    private long resumeTime;
    private long pauseTime;
    private long stopTime;

    /**
     * Set only after registerActivityLifecycleCallbacks returns, so if that call throws the flag
     * stays false and a later call tries again.
     */
    private volatile boolean registered = false;
    private boolean controlEnabled = false;
    private int startedCount = 0;

    private volatile boolean initialized = false;

    private ActivityLifecycleTracker() {
    }

    public static ActivityLifecycleTracker getInstance() {
        return SingletonHolder.instance;
    }

    public Activity getTopActivity() {
        try {
            if (topActivityRef != null) {
                return topActivityRef.get();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public void registerLifecycle(Application app) {
        try {
            if (registered) {
                return;
            }
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ++startedCount;
                    // A count of exactly 1 marks the move from no started activity to one. The
                    // isNotRegistered check also catches a receiver that is missing while other
                    // activities are already started. For example: start A (count 1, register),
                    // start B (2), stop A (1), stop B (0, unregister).
                    if (controlEnabled && (startedCount == 1 || DownloadInstallManager.getInstance().isNotRegistered())) {
                        DownloadInstallManager.getInstance().registerInstallReceiver();
                    }
                    try {
                        topActivityRef = new WeakReference<>(activity);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    resumeTime = System.currentTimeMillis();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    pauseTime = System.currentTimeMillis();
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    stopTime = System.currentTimeMillis();
                    --startedCount;
                    // Clamping keeps the count usable when tracking began after an activity had
                    // already started. Its stop would give -1; with the clamp the next start
                    // yields 1 and registration fires again.
                    if (startedCount < 0) {
                        startedCount = 0;
                    }
                    if (controlEnabled && startedCount <= 0) {
                        try {
                            DownloadInstallManager.getInstance().unregisterInstallReceiver();
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
            registered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initConfig(AdConfig config) {
        try {
            // The flag is set before any other step, so a config read or receiver call that throws
            // is not retried. A null config leaves controlEnabled false and takes the lazy branch.
            if (!initialized) {
                initialized = true;
                if (config != null) {
                    controlEnabled = config.isInstallEnabled();
                }
                if (!controlEnabled) {
                    DownloadInstallManager.getInstance().lazyRegisterInstallReceiver();
                } else {
                    DownloadInstallManager.getInstance().initInstallReceiver();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the fully qualified class name, or null when nothing is tracked or the activity has
     * been collected.
     */
    public String getTopActivityName() {
        try {
            if (topActivityRef != null) {
                Activity activity = topActivityRef.get();
                if (activity != null) {
                    return activity.getClass().getName();
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public long getResumeTime() {
        return resumeTime;
    }

    public long getStopTime() {
        return stopTime;
    }


    private static class SingletonHolder {
        private static final ActivityLifecycleTracker instance = new ActivityLifecycleTracker();
    }
}
