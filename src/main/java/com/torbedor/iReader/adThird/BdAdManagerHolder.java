/*
 * Starts the Baidu ads SDK once per process and records whether it may read the device ID. init
 * screens out repeat calls, missing privacy consent and a platform blocked by AdUtil, reporting
 * the refusal with code "0", then queues doInit on ThreadPoolHelper. doInit is synchronized on the
 * class and checks isInit again. It then builds a BDAdConfig whose listener reports success or
 * failure under the "BD" key, and starts it.
 */
package com.torbedor.iReader.adThird;

import android.Manifest;
import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;

import permission.PermissionChecker;

public class BdAdManagerHolder extends AdPlatformHolderBase {

    private static final String APP_ID = "YOUR_BD_APP_ID";

    private static final String TAG = "ad_sdk_init->Bd";

    /**
     * volatile so that the unlocked check in init sees a value written by doInit on a pool thread.
     */
    private static volatile boolean isInit;
    private static boolean isAuthDeviceID;//百度广告是否已申请到READ_PHONE_STATE权限

    /**
     * Grants the SDK device-ID reading at most once, and only when it is not yet granted,
     * READ_PHONE_STATE is held and AdUtil allows the BD platform. Nothing here resets the flag.
     */
    public static void authBaiduReadDeviceID() {
        if (!isAuthDeviceID() && PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE) && AdUtil.canInitAdSdk(getAdPlatformString())) {
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            isAuthDeviceID = true;
        }
    }

    private static synchronized void doInit(Context context) {
        if (!isInit && AdUtil.canInitAdSdk(getAdPlatformString())) {
            BDAdConfig config = new BDAdConfig.Builder()
                    .setAppsid(getAppId())
                    .setWXAppid("YOUR_WX_APP_ID")
                    .setBDAdInitListener(new BDAdConfig.BDAdInitListener() {
                        @Override
                        public void fail() {
                            LOG.I(TAG, "fail：" + getAppId());
                            reportInitFail("-1", getAdPlatformString());
                        }

                        @Override
                        public void success() {
                            LOG.I(TAG, "success：" + getAppId());
                            reportInitSuc(getAdPlatformString());
                        }
                    })
                    .build(context);
            config.init();
            // Set right after config.init(), before the listener has reported, so a later fail()
            // still leaves isInit true and no further init attempt runs.
            isInit = true;
            LOG.I(TAG, "init: " + isInit);

        }
    }

    public static String getAppId() {
        return AdUtil.getSDKAppId(getAdPlatformString(),APP_ID);
    }

    public static void init(Context context) {
        if (isInit) {
            return;
        }
        if (!MineRely.isAllowPrivacyAndAgreement() || !AdUtil.canInitAdSdk(getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // Both branches run doInit on the pool; the switch only picks which ThreadPoolHelper entry
        // point queues it.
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

    /**
     * 百度广告是否已申请到READ_PHONE_STATE权限
     */
    public static boolean isAuthDeviceID() {
        return isAuthDeviceID;
    }

    public static boolean isInit() {
        return isInit;
    }

    public static String getAdPlatformString() {
        return "BD";
    }

}
