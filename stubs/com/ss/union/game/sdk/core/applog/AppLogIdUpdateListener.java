// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.applog;

public interface AppLogIdUpdateListener {
    void onIdChanged(String did, String odid);
}
