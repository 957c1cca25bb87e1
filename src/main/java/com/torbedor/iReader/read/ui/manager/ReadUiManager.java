package com.torbedor.iReader.read.ui.manager;

import java.util.ArrayList;

/**
 * The reader's UI state shared by its views: whether the unlock panel was seen. It also tells the
 * reader's views to redraw after data they show has changed.
 */
public class ReadUiManager {

    private static final ReadUiManager sInstance = new ReadUiManager();
    private boolean mUnlockExposed;
    private final ArrayList<Runnable> mRefreshers = new ArrayList<>();

    public static ReadUiManager getInstance() {
        return sInstance;
    }

    public void setUnlockExposed(boolean exposed) {
        mUnlockExposed = exposed;
    }

    public boolean isUnlockExposed() {
        return mUnlockExposed;
    }

    public void addRefresher(Runnable refresher) {
        mRefreshers.add(refresher);
    }

    public void removeRefresher(Runnable refresher) {
        mRefreshers.remove(refresher);
    }

    public void refresh() {
        for (Runnable refresher : new ArrayList<>(mRefreshers)) {
            refresher.run();
        }
    }
}
