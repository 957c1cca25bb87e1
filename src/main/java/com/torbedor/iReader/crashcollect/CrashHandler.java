package com.torbedor.iReader.crashcollect;

import com.torbedor.iReader.tools.LOG;

/** Crash collection: threads whose crashes are only logged, and reported custom crashes. */
public class CrashHandler {
    private static final CrashHandler sInstance = new CrashHandler();

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /** An uncaught exception on this thread is logged and ends the thread, not the app. */
    public void wrapIgnoreThread(Thread thread) {
        thread.setUncaughtExceptionHandler((t, e) -> LOG.E("CrashHandler", t.getName() + ": " + e));
    }

    public static void throwCustomCrash(Throwable e) {
        throwCustomCrash("CUSTOM_CRASH", e);
    }

    public static void throwCustomCrash(String tag, Throwable e) {
        LOG.E(tag, String.valueOf(e));
    }
}
