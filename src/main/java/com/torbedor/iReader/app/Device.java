package com.torbedor.iReader.app;

import com.dj.sevenRead.BuildConfig;

public class Device {

    public static final String CHANNEL_ID = "DOUYINVIDEO";
    public static final String APP_UPDATE_VERSION = String.valueOf(BuildConfig.VERSION_CODE);
    public static String channelId = CHANNEL_ID;

    /** -1 offline, else the ConnectivityManager type of the active network. */
    public static int getNetType() {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) APP.getAppContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /** 1 phone, 2 tablet (smallest width at least 600dp). */
    public static int getDeviceType(android.content.Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /** The channel is the build's. */
    public static void initDevice() {
        channelId = CHANNEL_ID;
    }

    /** The channel's launch template (which tab opens first); -1: none. */
    public static int getChannelTemplate() {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getInt("channel_template", -1);
    }

    /** The device's query part for the app's reports. */
    public static String getUrlParam() {
        return "channel=" + channelId + "&version=" + APP_UPDATE_VERSION + "&model=" + android.net.Uri.encode(android.os.Build.MODEL);
    }
}
