/*
 * Keeps one start time per thread, so loads running in parallel on different threads are timed
 * separately. start() and stop() must be called on the same thread.
 */
package com.galtedor.adsdk.comm.image;

import android.os.SystemClock;

import com.galtedor.adsdk.comm.Logger;

/** Times each image load on its thread and logs how long it took. */
public class LoadMonitor {
    private static final LoadMonitor instance = new LoadMonitor();
    private final ThreadLocal<Long> startTime = new ThreadLocal<>();

    public static LoadMonitor get() {
        return instance;
    }

    public void start() {
        // elapsedRealtime is monotonic, so a change to the wall clock does not skew the
        // measurement.
        startTime.set(SystemClock.elapsedRealtime());
    }

    public void stop() {
        Long start = startTime.get();
        // A stop() with no matching start() on this thread logs nothing.
        if (start != null) {
            Logger.debug("MhImageLoad", Thread.currentThread().getName() + " load ms=" + (SystemClock.elapsedRealtime() - start));
            // Clearing the value makes a repeated stop() do nothing and leaves no value behind on
            // a pooled thread.
            startTime.remove();
        }
    }
}
