/*
 * Passes a night-mode change to every registered observer through one shared instance;
 * notifyNightChanged calls each one on the caller's thread.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the night-mode switch on to whoever registered. */
public class GlobalObserver {

    public interface NightChangeObserver {
        void onNightChanged();
    }

    private static final GlobalObserver sInstance = new GlobalObserver();
    /**
     * Copy-on-write: notify loops over the list as it was when the loop began, so an observer may
     * unregister inside its callback; addIfAbsent keeps one entry per observer.
     */
    private final CopyOnWriteArrayList<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<>();

    public static GlobalObserver getInstance() {
        return sInstance;
    }

    public void registerNightChangeObserver(NightChangeObserver o) {
        mNightObservers.addIfAbsent(o);
    }

    public void unRegisterNightChangeObserver(NightChangeObserver o) {
        mNightObservers.remove(o);
    }

    public void notifyNightChanged() {
        for (NightChangeObserver o : mNightObservers) {
            o.onNightChanged();
        }
    }
}
