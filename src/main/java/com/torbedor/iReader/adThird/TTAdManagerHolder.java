/*
 * Starts the CSJ ad SDK (TTAdSdk) once per process and hands out its TTAdManager. init skips
 * repeat calls and queues doInit on ThreadPoolHelper. doInit is synchronized on the class and
 * rechecks isInit. It refuses without privacy consent, below API 23, or when AdUtil blocks the CSJ
 * platform, then runs TTAdSdk.init and TTAdSdk.start with the config from buildConfig. The start
 * callback reports success or the SDK's failure code, and get() triggers init on demand.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;

public class TTAdManagerHolder extends AdPlatformHolderBase {

    private static final String APP_ID = "YOUR_CSJ_APP_ID";

    private static final String TAG = "ad_sdk_init->CSJ";

    private static volatile boolean isInit;

    private static TTAdConfig buildConfig(Context context) {
        // Notifications are allowed, debug is off and multi-process support is on.
        // titleBarTheme(1) and the argument-less directDownloadNetworkType() are passed as they
        // stand, and the app name comes from getAppName.
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .titleBarTheme(1)
                //展示通知栏
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType()
                .supportMultiProcess(true)
                .build();
    }

    private static synchronized void doInit(Context context) {
        if (isInit) {
            return;
        }

        if (!MineRely.isAllowPrivacyAndAgreement() || !isSupportCSJ() || !AdUtil.canInitAdSdk(getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "CSJ 初始化成功");
                reportInitSuc(getAdPlatformString());
            }

            @Override
            public void fail(int code, String msg) {
                LOG.I(TAG, "CSJ 初始化失败 " + code + "," + msg);
                reportInitFail(String.valueOf(code), getAdPlatformString());
            }
        });
        // Set as soon as start() is called, before either callback runs, so a later fail(code,
        // msg) reports the code but leaves isInit true and blocks a retry.
        isInit = true;

    }

    /**
     * When the SDK is not yet started, init only queues doInit, so the manager is requested from
     * TTAdSdk before doInit may have run. The exception is thrown only when there is no
     * application context.
     */
    public static TTAdManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("TTAdSdk is not init, please check.");
            }
            init(context);
        }
        return TTAdSdk.getAdManager();
    }

    public static String getAppId() {
        return AdUtil.getSDKAppId(getAdPlatformString(),APP_ID);
    }

    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // Looks up the app's own package and returns its packageName, which matches
            // context.getPackageName().
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the app_name string from the com.qq.e R class is returned
            // instead.
            LOG.enableErrMonitor();
            return context.getResources().getString(
                    R.string.app_name);
        }
    }

    public static void init(Context context) {
        if (isInit) {
            return;
        }

        if (AdSwitchManager.getInstance().isSwitchOn(getAdPlatformString())) {
            ThreadPoolHelper.submit(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            ThreadPoolHelper.execute(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    public static boolean isInit() {
        return isInit;
    }

    public static boolean isSupportCSJ() {
        // At or above 23, so API 23 passes here but fails KsAdManagerHolder.isSupportKS.
        return android.os.Build.VERSION.SDK_INT >= 23;
    }

    public static String getAdPlatformString() {
        return "CSJ";
    }


}
