/*
 * Starts the Pangle SDK with mediation enabled and, once the SDK reports back either way, asks the
 * welcome screen to load its splash ad. initIfSupported is the entry point and only acts on API 26
 * and above. initSdk builds the config from getAppId, getAppName and a privacy controller, then
 * calls init and start. It runs on the calling thread with a plain flag and no lock.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.qq.e.R;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

public class PangleAdHelper {
    private static final String TAG = "ad_sdk_init->OHaYoo";
    private static boolean initialized = false;

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId(getAppId())
                .appName(getAppName(context))
                .debug(false)
                .useMediation(true)
                .customController(buildCustomController())
                .build();
    }

    /**
     * 初始化SDK
     *
     * @param context
     */
    private static void initSdk(Context context) {
        // Repeat calls only log and return.
        if (initialized) {
            LOG.D(TAG, "您已经初始化过了");
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        // Success and fail both forward to loadOhayooSplash when the current activity is
        // WelcomeActivity, so the splash flow goes on even when the SDK fails to start; on any
        // other screen the result is only logged.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                LOG.I(TAG, "Integrate初始化成功");
                Activity act = PluginRely.getCurrActivity();
                if (act instanceof WelcomeActivity) {
                    ((WelcomeActivity) act).loadOhayooSplash();
                }
            }

            @Override
            public void fail(int i, String s) {
                LOG.I(TAG, "Integrate初始化失败:code=" + i + ",msg=" + s);
                Activity act = PluginRely.getCurrActivity();
                if (act instanceof WelcomeActivity) {
                    ((WelcomeActivity) act).loadOhayooSplash();
                }
            }
        });
        // Set right after start is called, without waiting for the callback, so a start that fails
        // is not retried.
        initialized = true;
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 返回应用 id
     *
     * @return 应用 id
     */
    public static String getAppId() {
        // Pangle's id is looked up under the CSJ platform code, with the literal passed as the
        // default.
        return AdUtil.getSDKAppId(AdPlatformCodes.PLATFORM_CSJ, "YOUR_CSJ_APP_ID");
    }

    /**
     * 返回应用名称
     *
     * @param context 上下文
     * @return 应用名称
     */
    private static String getAppName(Context context) {
        String appName;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Takes the package name from PackageInfo as the name, not the app label; the app_name
            // string resource is used only if the package lookup fails.
            appName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.enableErrMonitor();
            appName = context.getResources().getString(R.string.app_name);
        }
        return appName;
    }

    private static TTCustomController buildCustomController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return super.isCanUsePermissionRecordAudio();
            }

            // Android ID use follows the IMEI permission setting from PluginRely, while the audio,
            // storage, MAC and Wi-Fi hooks keep the SDK defaults.
            @Override
            public boolean isCanUseAndroidId() {
                return PluginRely.isAllowIMEI();
            }

            @Override
            public String getAndroidId() {
                return DeviceInfor.getAndroidId();
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            // OAID is always supplied from DeviceInfor.
            @Override
            public String getDevOaid() {
                return DeviceInfor.getOaid();
            }

            // Mediation privacy settings pass through the default implementation unchanged.
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {

                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }
        };
    }

    public static void initIfSupported(Context context) {
        // Below API 26 nothing is initialised and no splash callback fires.
        if (Build.VERSION.SDK_INT >= 26) {
            initSdk(context);
        }
    }
}
