/*
 * Starts the KsAdSDK once per process and hands out its KsLoadManager. init skips repeat calls and
 * queues doInit on ThreadPoolHelper. doInit is synchronized on the class and rechecks isInit. It
 * refuses on API 23 or lower, without privacy consent, or when AdUtil blocks the KS platform;
 * otherwise it runs KsAdSDK.init and then KsAdSDK.start with the config from buildConfig. get()
 * triggers init on demand. Success is reported as soon as start returns, and the SDK's own init
 * and start callbacks only log.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.SdkConfig;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class KsAdManagerHolder extends AdPlatformHolderBase {

    private static final String APP_ID = "YOUR_KS_APP_ID";

    private static volatile boolean isInit;

    private static final String TAG = "ad_sdk_init->Ks";

    /**
     * The custom controller limits what the SDK may collect. Location, phone state, storage and
     * MAC address are refused and return null or empty values. Network state, installed packages,
     * the OAID and the Android ID are allowed, and the last two are supplied by DeviceInfor.
     */
    private static SdkConfig buildConfig(Context context) {
        return new SdkConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .showNotification(true)
                .debug(false)
                .customController(new KsCustomController() {
                    @Override
                    public boolean canReadLocation() {
                        return false;
                    }

                    @Override
                    public Location getLocation() {
                        return null;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return "";
                    }

                    @Override
                    public String[] getImeis() {
                        return null;
                    }

                    @Override
                    public boolean canUseStoragePermission() {
                        return false;
                    }

                    @Override
                    public boolean canUseNetworkState() {
                        return true;
                    }

                    @Override
                    public boolean canReadInstalledPackages() {
                        return true;
                    }

                    @Override
                    public List<String> getInstalledPackages() {
                        return null;
                    }

                    @Override
                    public boolean canUseOaid() {
                        return true;
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public boolean canUseMacAddress() {
                        return false;
                    }

                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }
                })
                .setInitCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setInitCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setInitCallback onSuccess: " + getAppId());
                    }
                })
                .setStartCallback(new KsInitCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        LOG.I(TAG, "setStartCallback onFail: " + getAppId() + ",code:" + code + ",msg:" + msg);
                    }

                    @Override
                    public void onSuccess() {
                        LOG.I(TAG, "setStartCallback onSuccess: " + getAppId());
                    }
                })
                .build();
    }

    private static synchronized void doInit(Context context) {
        // Debug builds log the calling thread and the current isInit value, which shows whether a
        // queued call found the SDK already started.
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + isInit);
        }
        if (isInit) {
            return;
        }

        // A refusal leaves isInit false, so a later init call queues another attempt; the failure
        // is reported with code "0".
        if (!isSupportKS() || !MineRely.isAllowPrivacyAndAgreement() || !AdUtil.canInitAdSdk(getAdPlatformString())) {
            LOG.I(TAG, "不支持ks广告:" + getAppId());
            reportInitFail("0", getAdPlatformString());
            return;
        }
        KsAdSDK.init(context, buildConfig(context));
        KsAdSDK.start();
        // Set, and reported as success, right after start() returns without waiting for
        // setStartCallback; a failure reported there is only logged.
        isInit = true;
        reportInitSuc(getAdPlatformString());
    }

    /**
     * Returns the constant directly, whereas the Baidu and CSJ holders look their IDs up through
     * AdUtil.getSDKAppId.
     */
    public static String getAppId() {
        return APP_ID;
    }

    /**
     * Ignores context and returns a fixed package-style name.
     */
    private static String getAppName(Context context) {
        return "com.dj.sevenRead";
    }

    /**
     * When the SDK is not yet started, init only queues doInit on the pool, so the load manager is
     * requested from KsAdSDK before doInit may have run. The exception is thrown only when no
     * application context is available.
     */
    public static KsLoadManager get() {
        if (!isInit) {
            Context context = APP.getAppContext();
            if (context == null) {
                throw new RuntimeException("KsAdSdk is not init, please check.");
            }
            init(context);
        }
        return KsAdSDK.getLoadManager();
    }

    public static void init(Context context) {
        if (isInit) {
            return;
        }

        // Both branches run doInit on the pool; the switch only picks which ThreadPoolHelper entry
        // point queues it. Unlike the Baidu holder, all consent and platform checks happen in
        // doInit.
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

    public static boolean isSupportKS() {
        // Strictly above 23: API 23 gives false and API 24 gives true, one level stricter than
        // TTAdManagerHolder.isSupportCSJ.
        return Build.VERSION.SDK_INT > 23;
    }

    public static String getAdPlatformString() {
        return "KS";
    }
}
