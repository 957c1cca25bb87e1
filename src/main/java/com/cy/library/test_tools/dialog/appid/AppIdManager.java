package com.cy.library.test_tools.dialog.appid;

import java.util.ArrayList;
import java.util.List;

/** The test app ids the ad SDKs registered, and which of them are switched on. */
public class AppIdManager {
    private static final AppIdManager instance = new AppIdManager();
    private final List<AppId> appIds = new ArrayList<>();

    public static AppIdManager getInstance() {
        return instance;
    }

    public synchronized void register(AppId appId) {
        appIds.add(appId);
    }

    public synchronized AppId[] all() {
        return appIds.toArray(new AppId[0]);
    }

    public synchronized void setEnable(AppId appId, boolean enable) {
        appId.isEnable = enable;
    }

    /** Switches every test id off, on the same objects the dialog shows. */
    public synchronized void reset() {
        for (AppId a : appIds) a.isEnable = false;
    }
}
