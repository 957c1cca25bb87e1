package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;

/** A third-party login (WeChat, QQ) answered while the app was away: its result is told once. */
public class ThirdAuthorHelper {

    public static void checkResult() {
        String result = SPHelper.getInstance().getString("third_author_result", "");
        if (!result.isEmpty()) {
            SPHelper.getInstance().setString("third_author_result", "");
            APP.showToast(result);
        }
    }

    /** The app id of a third-party SDK ("qq"): the manifest meta-data "<type>_app_id". */
    public static String getAppId(Context context, String type) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString(type + "_app_id", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Authorized once a LoginHelper login has stored the account's openid. */
    public static boolean isAuthorized(Context context, String type) {
        return !getOpenId(type).isEmpty();
    }

    public static String getOpenId(String type) {
        return SPHelper.getInstance().getString("third_author_openid_" + type, "");
    }

    public static void setOpenId(String type, String openId) {
        SPHelper.getInstance().setString("third_author_openid_" + type, openId);
    }
}
