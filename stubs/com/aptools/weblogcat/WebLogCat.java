// Stand-in for the AP tools' in-browser log viewer: no viewer is here, lines go to Logcat.
package com.aptools.weblogcat;

import android.util.Log;

public class WebLogCat {
    public static void log(String tag, String content, String level, Throwable throwable) {
        Log.d("WebLogCat." + tag, level + " " + content, throwable);
    }
}
