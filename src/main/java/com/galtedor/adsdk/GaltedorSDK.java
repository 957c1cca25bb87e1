package com.galtedor.adsdk;

import android.app.Application;

import com.galtedor.adsdk.crash.CrashHandler2;
import com.galtedor.adsdk.download.ActivityLifecycleTracker;
import com.galtedor.adsdk.download.AdDownloadManager;

/** The ad SDK's entry: the host app calls init once from its Application. */
public class GaltedorSDK {
    public static final String TAG = "galtedor_";
    private static final GaltedorSDK instance = new GaltedorSDK();
    private volatile boolean initFinish;
    private String appId;
    private boolean showDownloadToast;

    public static GaltedorSDK getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "3.4.0";
    }

    /**
     * Starts the download manager (with its install receiver), the activity tracker that keeps
     * the install receiver and names the top screen, and the crash handler.
     */
    public void init(Application app, String appId, boolean showDownloadToast) {
        this.appId = appId;
        this.showDownloadToast = showDownloadToast;
        if (com.liulishuo.okdownload.OkDownloadProvider.context == null) {
            com.liulishuo.okdownload.OkDownloadProvider.context = app;
        }
        AdDownloadManager.getInstance().init(app);
        ActivityLifecycleTracker.getInstance().registerLifecycle(app);
        ActivityLifecycleTracker.getInstance().initConfig(null);
        CrashHandler2.getInstance().init(app);
        initFinish = true;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isInitFinish() {
        return initFinish;
    }

    public boolean isShowDownloadToast() {
        return showDownloadToast;
    }
}
