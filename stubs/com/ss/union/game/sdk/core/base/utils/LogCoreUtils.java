// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.base.utils;

import android.util.Log;

public class LogCoreUtils {
    public static void logInit(String msg) {
        Log.i("LG_INIT", msg);
    }
}
