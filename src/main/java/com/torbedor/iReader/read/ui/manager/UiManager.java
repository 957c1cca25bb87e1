package com.torbedor.iReader.read.ui.manager;

import java.util.ArrayList;
import java.util.List;

/** UI work put off until the main thread is first idle after the main screen shows. */
public class UiManager {

    private static final UiManager sInstance = new UiManager();
    private final List<Runnable> mPending = new ArrayList<>();

    public static UiManager getInstance() {
        return sInstance;
    }

    public void onIdle() {
        List<Runnable> run;
        synchronized (mPending) {
            run = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable r : run) {
            r.run();
        }
    }
}
