// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.base.event;

/** Headers sent with the SDK's events; only the online app id is kept. */
public class EventJSONHeaders {
    private static final EventJSONHeaders instance = new EventJSONHeaders();
    private volatile String onlineAppId = "";

    public static EventJSONHeaders getInstance() {
        return instance;
    }

    public void updateOnlineAppId(String appId) {
        onlineAppId = appId;
    }
}
