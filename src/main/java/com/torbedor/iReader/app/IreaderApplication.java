/*
 * Sets up process-wide state when the process starts: it publishes the instance, records the
 * launch time, decides whether this is the UI process and runs the startup initialisers in order.
 * Other code reads that state through the static getters, the main-thread handler and the
 * current-context lookup.
 */
package com.torbedor.iReader.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IreaderApplication extends Application {

    private static IreaderApplication sInstance;
    public static boolean isColdStart = true;
    /** The main screen has started in this process. */
    public static boolean isAppStarted;
    /** Books downloaded in this run. */
    public static int G;
    public static boolean isUIProcess;
    private static long sLaunchTime;
    private static long sGetChapterTime;
    private static long sOpenBookTime;
    private static long sEngineInitTime;
    private static long sReportTime;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mAppStartTime;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    public static long getLaunchTime() {
        return sLaunchTime;
    }

    public static long getGetChapterTime() {
        return sGetChapterTime;
    }

    public static long getOpenBookTime() {
        return sOpenBookTime;
    }

    public static long getEngineInitTime() {
        return sEngineInitTime;
    }

    public static long getReportTime() {
        return sReportTime;
    }

    public long getAppStartTime() {
        return mAppStartTime;
    }

    public Context getAppContext() {
        return this;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void post(Runnable r) {
        mHandler.post(r);
    }

    /**
     * On the main thread r runs at once; from any other thread it is queued and runs later, and
     * the caller does not wait for it.
     */
    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initialisers run, so getInstance already returns this application while
        // they run.
        sInstance = this;
        // getProcessName exists from API 28 on; before that every process counts as the UI one,
        // and after it only the process named after the package does, which is the main process by
        // default.
        isUIProcess = android.os.Build.VERSION.SDK_INT < 28 || getPackageName().equals(getProcessName());
        // Wall-clock time, unlike the boot-relative times of the trackers.
        mAppStartTime = System.currentTimeMillis();
        sLaunchTime = mAppStartTime;
        APP.attachApplicationTime = mAppStartTime;
        // The init chain: the context holder for code without a Context, then analytics
        // (the launch events go to it from the first screen on).
        com.torbedor.utils.AppContextHolder.setContext(this);
        com.torbedor.router.api.Router.init();
        com.torbedor.app.init.utils.UtilsInit.INSTANCE.initApp(this);
        com.galtedor.adsdk.GaltedorSDK.getInstance().init(this, "", false);
        if (isUIProcess) {
            com.torbedor.iReader.adThird.AdStatistics.init(this);
        }
    }

    /** The current activity, else the application. */
    public Context getCurrentContext() {
        Context c = APP.getCurrActivity();
        return c != null ? c : this;
    }
}
