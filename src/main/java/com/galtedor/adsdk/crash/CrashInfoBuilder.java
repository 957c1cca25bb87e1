package com.galtedor.adsdk.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.PosIdManager;
import com.galtedor.adsdk.comm.TimeUtils;
import com.galtedor.adsdk.comm.UidUtils;
import com.galtedor.adsdk.download.ActivityLifecycleTracker;
import com.galtedor.okdownload.OkDownloadProvider;

/**
 * Builds the plain-text header sections of a crash file. Each builder swallows any Throwable and
 * returns what it appended before the failure, so output may be cut short but is never null.
 */
public class CrashInfoBuilder {

    public static String buildDeviceInfo(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String currentTime = TimeUtils.getCurrentTime();
            String versionName = CacheKeyUtil.getAppVersion(context);
            int versionCode = CacheKeyUtil.getVersionCode(context);
            stringBuilder.append("Crash time:").append(currentTime).append('\n');
            stringBuilder.append("Network type:" + CacheKeyUtil.getNetworkType(context)).append('\n');
            stringBuilder.append("App debug:" + isAppDebuggable(context)).append('\n');
            stringBuilder.append("Manufacturer:" + CacheKeyUtil.getManufacturer()).append('\n');
            stringBuilder.append("Brand:" + CacheKeyUtil.getBrand()).append('\n');
            stringBuilder.append("Model:" + CacheKeyUtil.getModel()).append('\n');
            stringBuilder.append("CPU type:" + CacheKeyUtil.getCpuAbi()).append('\n');
            stringBuilder.append("OS version:" + CacheKeyUtil.getOsVersion()).append('\n');
            stringBuilder.append("API level:" + CacheKeyUtil.getApiLevel()).append('\n');
            // The last line has no trailing newline; the file writer adds one through println.
            stringBuilder.append("App version:" + versionName + "—" + versionCode);
        } catch (Throwable ignore) {

        }
        return stringBuilder.toString();

    }

    private static boolean isAppDebuggable(Context context) {

        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) {
        }
        return debuggable;
    }

    public static String buildMemoryInfo(Context mContext) {
        StringBuilder sb = new StringBuilder();
        try {
            MemoryInfo.Snapshot snapshot = MemoryInfo.getSnapshot();
            sb.append("Allocated:").append(MemoryInfo.formatSize(snapshot.allocated));
            sb.append('\n');
            sb.append("MaxMem:").append(MemoryInfo.formatSize(snapshot.maxMem));
            sb.append('\n');
            sb.append("FreeMem:").append(MemoryInfo.formatSize(snapshot.freeMem));

        } catch (Throwable ignore) {
        }
        return sb.toString();
    }

    public static String buildAppInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("App pkg:").append(CacheKeyUtil.getPackageName(context));
            sb.append('\n');
            sb.append("App Name:").append(CacheKeyUtil.getAppName(context));
            sb.append('\n');
            sb.append("Sdk version:").append(GaltedorSDK.getVersion());
            sb.append('\n');
            sb.append("AppId:").append(GaltedorSDK.getInstance().getAppId());
            sb.append('\n');
            sb.append("PosId:").append(PosIdManager.getInstance().getPosId());
            sb.append('\n');
            sb.append("Uid:").append(UidUtils.getUid(context));
            sb.append('\n');
            sb.append("Sdk isInitFinish:").append(GaltedorSDK.getInstance().
                    isInitFinish());
            sb.append('\n');
            sb.append("Foreground:").append(!CacheKeyUtil.isBackground(context));
            sb.append('\n');

            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
            // The difference is made absolute, so the run time is never negative.
            long currentTimeMillis = SystemClock.elapsedRealtime();
            long appRunTime = Math.abs(currentTimeMillis - OkDownloadProvider.getAppRunStartTime());

            sb.append("Run time:").append(TimeUtils.formatDuration(appRunTime));
            sb.append('\n');

            sb.append("Process Name:").append(ProcessUtils.getProcessName(context));
            sb.append('\n');

            sb.append("Thread Name:").append(Thread.currentThread().getName());

            String topActivityName = ActivityLifecycleTracker.getInstance().getTopActivityName();
            // This line is left out when no top activity is known, so the section's line count
            // varies.
            if (!TextUtils.isEmpty(topActivityName)) {
                sb.append('\n');
                sb.append("Top Activity:").append(topActivityName);
            }

            // Trailing newline here, plus the one from println, leaves a blank line before the
            // begin marker.
            sb.append('\n');

        } catch (Throwable ignore) {
        }
        return sb.toString();
    }


}
