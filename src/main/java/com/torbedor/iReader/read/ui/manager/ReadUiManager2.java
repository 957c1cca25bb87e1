package com.torbedor.iReader.read.ui.manager;

import java.util.ArrayList;

/** Tells the reader's views to redraw after data they show has changed. */
public class ReadUiManager2 {

    private static final ReadUiManager2 sInstance = new ReadUiManager2();
    private final ArrayList<Runnable> mRefreshers = new ArrayList<>();

    public static ReadUiManager2 getInstance() {
        return sInstance;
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
