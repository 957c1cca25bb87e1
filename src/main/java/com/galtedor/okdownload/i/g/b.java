/*
 * Installs a logger on the library that routes its messages to android.util.Log. Messages are
 * filtered by a minimum priority captured once per call.
 */
package com.galtedor.okdownload.i.g;

import android.util.Log;

import com.liulishuo.okdownload.core.Util;

/** The SDK's name for OkDownload's Util: b(priority) logs the library's messages from that priority up. */
public class b {

    /**
     * Android priorities rise from VERBOSE 2 to ERROR 6. With priority Log.WARN (5), warnings and
     * errors print, while debug and info do not. Each call replaces the logger the library had.
     */
    public static void b(final int priority) {
        Util.setLogger(new Util.Logger() {
            @Override
            public void e(String tag, String msg, Exception e) {
                if (priority <= Log.ERROR) Log.e(tag, msg, e);
            }

            @Override
            public void w(String tag, String msg) {
                if (priority <= Log.WARN) Log.w(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                if (priority <= Log.DEBUG) Log.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                if (priority <= Log.INFO) Log.i(tag, msg);
            }
        });
    }
}
