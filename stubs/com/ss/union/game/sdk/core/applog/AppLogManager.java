// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** No app-log service is here, so no device id is ever assigned. */
public class AppLogManager {
    private static final AppLogManager instance = new AppLogManager();
    private final List<AppLogIdUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public static AppLogManager getInstance() {
        return instance;
    }

    public String getDid() {
        return "";
    }

    public void registerIdUpdateListener(AppLogIdUpdateListener listener) {
        listeners.add(listener);
    }
}
