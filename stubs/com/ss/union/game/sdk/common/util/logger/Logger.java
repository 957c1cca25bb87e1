// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.common.util.logger;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
