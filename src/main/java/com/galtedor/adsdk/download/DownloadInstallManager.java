/*
 * Tracks downloaded APKs by package name and reacts when one of them is installed. Downloads enter
 * the finishedDownloads map through addDownloadFinish or addDownloadHadFinished. An install is
 * seen either through the package-added receiver or through checkDownloadFinish, which scans the
 * map on the work pool. Both paths end in handleInstalledPackage, which tells DownloadManager,
 * cancels notifications, deletes the APK file and drops the entry. init must run first, because
 * registering, cancelling notifications and deleting files all use the stored context.
 */
package com.galtedor.adsdk.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.base.AdSwitchManager;
import com.galtedor.adsdk.comm.ApkFileUtils;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.executor.AppExecutors;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 监听APK安装广播
 */
public class DownloadInstallManager  {
    public static final String logTag = GaltedorSDK.TAG+"DownloadInstallManager";
    /**
     * The singleton only ever stores the application context, set in init.
     */
    @SuppressLint("StaticFieldLeak")
    private static final DownloadInstallManager instance = new DownloadInstallManager();

    /**
     * Keyed by package name, so each package has at most one pending record. addDownloadFinish
     * replaces an existing record and addDownloadHadFinished keeps it.
     */
    private final ConcurrentHashMap<String, AdSwitchManager> finishedDownloads = new ConcurrentHashMap<String, AdSwitchManager>();
    /**
     * Stays null until init is called with a non-null context. Calls that use it before then throw
     * inside their own try blocks.
     */
    private Context context = null;
    private final InstallReceiver installReceiver = new InstallReceiver();
    private final IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);

    /**
     * Only ever 0 or 1, because registerInstallListener increments it only from 0 and
     * unregisterInstallReceiver clamps it at 0.
     */
    private int registerCount = 0;

    /**
     * Set before the scan is submitted and cleared at the end of the scan task, so at most one
     * scan is queued or running at a time.
     */
    private volatile boolean checking = false;

    private DownloadInstallManager() {
        // Package broadcasts carry a "package:" data URI, and a filter with no data scheme only
        // matches intents without data, so without this line the receiver would never fire.
        packageFilter.addDataScheme("package");
    }

    public static DownloadInstallManager getInstance() {
        return instance;
    }

    /**
     * Cancels two notifications, the stored notifyId and the id CacheKeyUtil derives from the URL.
     * Each cancel has its own try, so a failure on the first still lets the second run. Records
     * added by addDownloadHadFinished carry notifyId -1.
     */
    private void cancelNotification(int notifyId, final String url) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Logger.debug(logTag ,"---canDownloadNotify----"+notifyId);
            try {
                notificationManager.cancel(notifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                int urlNotifyId = CacheKeyUtil.idOf(url);
                Logger.debug(logTag ,"canDownloadNotify "+"NotifyId="+urlNotifyId+"   url="+url);
                notificationManager.cancel(urlNotifyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isAction only changes the log text. The entry is removed at the end even when no record
     * exists or a step throws, so each package is handled at most once per record.
     */
    private void handleInstalledPackage(final String pkgName, boolean isAction) {
        String logString = (isAction ? "ACTION_PACKAGE_ADDED pkgName=" : "app in background installed app delay to handle pkgName=");
        DebugLogger.debug(logTag ,logString+pkgName);
        try {
            AdSwitchManager sourceFinishedModel = finishedDownloads.get(pkgName);
            if (sourceFinishedModel != null) {
                String downloadUrl = sourceFinishedModel.downloadUrl;
                Logger.debug(logTag ,"---downloadUrl----"+downloadUrl);
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(downloadUrl)) {
                    //ignore
                } else {
                    // The order is to report the install, clear the notifications and then queue
                    // the file deletion.
                    DownloadManager.getInstance().onAppInstalled(downloadUrl, pkgName);
                    cancelNotification(sourceFinishedModel.notifyId, downloadUrl);
                    removeDownloadFile(downloadUrl, pkgName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeDownloadFinish(pkgName);
    }


    /**
     * Deletion runs on the work pool. The file is located from the URL and package through
     * ApkFileUtils, and both a missing file and any failure are silently ignored.
     */
    private void removeDownloadFile(final String url, final String pkg) {
        try {
            AppExecutors.getWorkExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        File apkFile = ApkFileUtils.getApkFile(context, url, pkg);
                        if (apkFile != null) {
                            boolean result = apkFile.delete();
                            Logger.info(logTag ,"---removeDownloadFile----"+url+" pkg="+ pkg+"   result="+result);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 也做检查是兼容后台安装的
     */
    public void checkDownloadFinish() {
        // Catches installs that happened without a broadcast reaching this receiver. Each
        // installed package is handed to the main thread, so map removals happen after the scan.
        // The ConcurrentHashMap iterator tolerates those concurrent removals.
        try {
            // An empty map or a scan already in flight makes this a no-op.
            if (!checking && finishedDownloads.size() > 0) {
                checking = true;
                Logger.debug(logTag ,"-checkDownloadFinish----start");
                AppExecutors.getWorkExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Iterator<Map.Entry<String, AdSwitchManager>> it = finishedDownloads.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry<String, AdSwitchManager> entry = it.next();
                                final String pkg = entry.getKey();
                                if (CacheKeyUtil.isAppInstalled(context ,pkg)) {
                                    Logger.debug(logTag ,"---installed----pkg="+pkg);
                                    AdDownloadManager.getInstance().postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleInstalledPackage(pkg, false);
                                        }
                                    });
                                } else {
                                    Logger.debug(logTag ,"--not -install----pkg="+pkg);
                                }
                            }
                        } catch (Exception e) {

                        }
                        Logger.debug(logTag ,"-checkDownloadFinish----end");
                        // This runs after the loop's own catch, so the flag is cleared even when
                        // the scan throws.
                        checking = false;
                    }
                });

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void init(Context context) {
        if (context != null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold the caller's context. A null argument leaves any earlier context in place.
            this.context = context.getApplicationContext();
            DebugLogger.debug(logTag ,"---init----");
        }
    }


    public void removeDownloadFinish(String pkg) {
        Logger.debug(logTag , "---removeDownloadFinish----"+"pkg=="+ pkg);
        try {
            finishedDownloads.remove(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDownloadHadFinished(String downloadUrl, String pkg) {
        Logger.debug(logTag ,"---addDownloadHadFinished----"+"pkg=="+pkg+"   downloadUrl="+downloadUrl);
        try {
            // Existing records are never overwritten here, so a notify id stored by
            // addDownloadFinish survives.
            if (!finishedDownloads.containsKey(pkg)) {
                if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(downloadUrl)) {
                    //ignore
                } else {
                    Logger.debug(logTag ,"---addDownloadHadFinished----"+"pkg=="+pkg+"   downloadUrl="+downloadUrl+" sccuess");
                    // -1 marks that no download notification id is known for this record.
                    AdSwitchManager model = new AdSwitchManager(downloadUrl, pkg, -1);
                    finishedDownloads.put(pkg, model);
                }
            } else {
                Logger.info(logTag ,"---addDownloadHadFinished----"+"has download ignore");
            }

            //存内存
        } catch (Exception e) {

        }
    }

    public void addDownloadFinish(String downloadUrl, String pkg, int notifyId) {
        Logger.debug(logTag ,"---addDownloadFinish----"+"pkg=="+pkg+"   downloadUrl="+downloadUrl);
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(downloadUrl)) {
            //ignore
        } else {
            AdSwitchManager model = new AdSwitchManager(downloadUrl, pkg, notifyId);
            // Overwrites any record for the same package, so the latest URL and notify id win.
            finishedDownloads.put(pkg, model);
        }
    }


    /**
     * A non-static inner class, so it uses this manager's map and context directly.
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag ,"---onReceive----");
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                try {
                    // For data "package:com.example.app" the scheme-specific part is
                    // "com.example.app", the map key.
                    String pkgName = intent.getData().getEncodedSchemeSpecificPart();
                    Logger.debug(logTag ,"---ACTION_PACKAGE_ADDED----"+pkgName);
                    handleInstalledPackage(pkgName, true);
                } catch (Exception e) {

                }
            }

        }
    }

    /**
     * 注册应用安装监听广播
     *
     */
    public void registerInstallListener(boolean isCheckDownload) {
        if (!isCheckDownload) {
            DebugLogger.debug(logTag ,"---registerInstallListener----init-one time-");
        }
        try {
            // Registers at most once. The scan is triggered only on the call that actually
            // registers. If registerReceiver throws, for example because context is null, the
            // exception is swallowed and the count stays 0.
            if (registerCount < 1) {
                context.registerReceiver(installReceiver, packageFilter);
                registerCount++;

                if (isCheckDownload) {
                    getInstance().checkDownloadFinish();
                }
            }

        } catch (Throwable e) {

        }
        DebugLogger.debug(logTag ,"---registerInstallListener----registerCount="+ registerCount);
    }

    /**
     * True until a registration has succeeded, and again after a successful unregister.
     */
    public boolean isNotRegistered() {
        return registerCount < 1;
    }

    /**
     * Registers and then scans the pending downloads for installs that already happened.
     */
    public void registerInstallReceiver() {
        registerInstallListener(true);
    }

    /**
     * Registers without scanning, logging the one-time init message.
     */
    public void initInstallReceiver() {
        Logger.debug(logTag ,"---register Install Receiver Init----");
        registerInstallListener(false);
    }

    /**
     * Same as initInstallReceiver, registering without a scan.
     */
    public void lazyRegisterInstallReceiver() {
        registerInstallListener(false);
    }

    public void unregisterInstallReceiver() {
        try {
            // If unregistering throws, for example when the receiver is not registered, the count
            // is left unchanged.
            context.unregisterReceiver(installReceiver);
            registerCount--;
            if (registerCount < 0) {
                registerCount = 0;
            }
        } catch (Throwable e) {

        }
        DebugLogger.debug(logTag ,"---unregisterInstallReceiver----registerCount="+registerCount);
    }

}
