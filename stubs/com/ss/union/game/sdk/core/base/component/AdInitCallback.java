// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.base.component;

public interface AdInitCallback {
    void fail(int code, String message);
}
