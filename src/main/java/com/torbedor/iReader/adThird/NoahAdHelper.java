/*
 * Starts the Noah ad SDK once per process with the same queue-then-lock pattern: init checks the
 * volatile flag and submits doInit to the priority or the normal pool. doInit rechecks under the
 * class lock and gates on AdUtil. The platform is registered under the ALHC code.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.noah.api.GlobalConfig;
import com.noah.api.NoahSdk;
import com.noah.api.NoahSdkConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class NoahAdHelper extends AdPlatformHolderBase {
    private static final String TAG = "NoahAdHelper";
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized) {
            return;
        }
        // Refusal reports code "0" and leaves the flag false, so a later init can try again.
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        // Both OAID hooks return the same DeviceInfor OAID, and the app key comes from getAppId.
        NoahSdkConfig config = new NoahSdkConfig.Builder()
                .setAppKey(getAppId())
                .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                    @Override
                    public String getOAID() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public String getOAID2() {
                        return DeviceInfor.getOaid();
                    }

                })
                .build();
        GlobalConfig globalConfig = new GlobalConfig.Builder()
                .build();
        // Initialises with the application instance rather than the context argument. Success is
        // reported as soon as the call returns, since no init callback is passed here.
        NoahSdk.init(IreaderApplication.getInstance(), config, globalConfig);
        reportInitSuc(getAdPlatformString());
        initialized = true;
    }

    public static void init(final Context context) {
        if (initialized) {
            return;
        }
        if (AdSwitchManager.getInstance().isPriorityInit(getAdPlatformString())) {
            ThreadPoolHelper.submitPriority(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            ThreadPoolHelper.submit(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * Reads the volatile flag, so it is true only after doInit has finished a start on a pool
     * thread.
     */
    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_ALHC;
    }

    public static String getAppId() {
        return "YOUR_NOAH_APP_KEY";
    }
}
