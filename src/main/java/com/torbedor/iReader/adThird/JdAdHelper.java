/*
 * Starts the JD ad SDK once per process on a background pool. init does a lock-free check of the
 * volatile flag and hands doInit to the priority or the normal pool, as AdSwitchManager decides.
 * doInit repeats the check under the class lock, asks AdUtil whether the platform may start, then
 * calls syncInit with a config carrying the privacy controller. Outcomes are reported through the
 * AdPlatformHolderBase report methods.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.jd.ad.sdk.bl.initsdk.JADInitCallback;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class JdAdHelper extends AdPlatformHolderBase {
    private static final String TAG = "ad_sdk_init->JD";
    private static final String APP_ID = "YOUR_JD_APP_ID";
    private static volatile boolean initialized = false;

    /**
     * Privacy hooks for the SDK: location, phone state and IP use are refused, with a null
     * location and an empty IP, while IMEI and OAID are supplied from DeviceInfor.
     */
    private static JADPrivateController buildPrivateController() {
        return new JADPrivateController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public JADLocation getLocation() {
                return null;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getImei() {
                return DeviceInfor.getOriginIMEI2();
            }

            @Override
            public boolean isCanUseIP() {
                return false;
            }

            @Override
            public String getIP() {
                return "";
            }

            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }
        };
    }

    /**
     * Synchronized so two queued tasks cannot both pass the initialized check and start the SDK
     * twice.
     */
    private static synchronized void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized) {
            return;
        }
        // A refused platform is reported with code "0" and the flag stays false, so a later init
        // call queues another attempt.
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            reportInitFail("0", getAdPlatformString());
            return;
        }
        JADYunSdk.syncInit(context, new JADYunSdkConfig.Builder()
                .setAppId(APP_ID)
                .setEnableLog(false)
                .setPrivateController(buildPrivateController())
                .build(), new JADInitCallback() {
            @Override
            public void onInitSuccess() {
                LOG.I(TAG, "初始化成功");
                reportInitSuc(getAdPlatformString());
            }

            @Override
            public void onInitFailure(int code, String msg) {
                LOG.I(TAG, "初始化失败 " + code + "," + msg);
                reportInitFail(String.valueOf(code), getAdPlatformString());
            }
        });
        // Set once syncInit returns, whichever callback fires, so a start that reports failure is
        // not attempted again.
        initialized = true;
    }

    /**
     * The unlocked check only avoids queuing needless tasks after a start; doInit checks again
     * because several tasks may already be queued.
     */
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

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_JD;
    }

}
