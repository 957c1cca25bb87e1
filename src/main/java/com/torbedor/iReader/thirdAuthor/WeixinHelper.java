package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat checks before a share. The app id is the manifest meta-data "wx_app_id". */
public class WeixinHelper {

    /** The first WeChat API level that shares to the timeline. */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    public static IWXAPI createApi(Context context) {
        String appId = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = info.metaData.getString("wx_app_id", "");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return WXAPIFactory.createWXAPI(context, appId);
    }

    public static boolean isSupported(Context context, IWXAPI api) {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0;
    }

    public static boolean isFriendSupported(Context context, IWXAPI api) {
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
    }

    /** At least 10 MB free for the thumbnail and file WeChat copies. */
    public static boolean hasSpace(Context context, IWXAPI api) {
        return new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes() > 10L * 1024 * 1024;
    }
}
