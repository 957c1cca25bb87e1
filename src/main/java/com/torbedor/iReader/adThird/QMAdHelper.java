/*
 * Starts the QM ad SDK once per process through AiClkAdManager, using the shared pattern. init
 * checks the volatile flag and submits doInit to the priority or normal pool chosen by
 * AdSwitchManager. doInit rechecks under the class lock and asks AdUtil before starting. The
 * custom control decides which device identifiers the SDK may read.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qumeng.advlib.api.AiClkAdManager;
import com.qumeng.advlib.core.IQLocation;
import com.qumeng.advlib.core.QMConfig;
import com.qumeng.advlib.core.QMCustomControl;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

public class QMAdHelper extends AdPlatformHolderBase {
    private static final String TAG = "ad_sdk_init->qm";
    private static volatile boolean initialized = false;

    private static synchronized void doInit(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized) {

            return;
        }
        // Refusal reports code "0" and leaves the flag false, so a later init call queues another
        // attempt.
        if (!AdUtil.canInitAdSdk(getAdPlatformString())) {
            AdPlatformHolderBase.reportInitFail("0", getAdPlatformString());
            return;
        }
        // Android ID use follows isAllowAndroid and IMEI use follows isAllowIMEI. App list, IMSI,
        // MAC and location are withheld as false, empty or null. The config carries a fixed
        // version name and is built with the context given to init.
        AiClkAdManager.getInstance().init(new QMConfig.Builder().customControl(new QMCustomControl() {
                    @Override
                    public boolean isCanUseAndroidId() {
                        return PluginRely.isAllowAndroid();
                    }

                    @Override
                    public String getAndroidId() {
                        return DeviceInfor.getAndroidId();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return PluginRely.isAllowIMEI();
                    }

                    @Override
                    public String getDevImei() {
                        return DeviceInfor.getIMEI();
                    }

                    @Override
                    public String getOaid() {
                        return DeviceInfor.getOaid();
                    }

                    //应用列表
                    @Override
                    public boolean isCanUseAppList() {
                        return false;
                    }

                    @Override
                    public List<PackageInfo> getAppList() {
                        return new ArrayList<>();
                    }

                    @Override
                    public String getDevImsi() {
                        return "";
                    }

                    @Override
                    public String getMacAddress() {
                        return "";
                    }

                    @Override
                    public IQLocation getQLocation() {
                        return null;
                    }
                }).versionName("5.5.3.2")
                .build(context)
        );
        // Success is reported as soon as init returns, since no result callback is registered.
        reportInitSuc(getAdPlatformString());
        initialized = true;
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "QTTAdHelper init:");
        }
    }

    /**
     * The unlocked check only saves a submission. doInit rechecks because tasks queued before the
     * first one finished would otherwise start the SDK again.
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

    /**
     * True only after doInit has finished a start on a pool thread.
     */
    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_QM;
    }
}
