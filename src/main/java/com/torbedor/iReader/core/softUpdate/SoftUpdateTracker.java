package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.DATE;

import java.io.File;

/**
 * Keeps a silently downloaded update across launches and offers its install through
 * SilentUpdateDialog, at most once a day, until the app runs that version.
 */
public class SoftUpdateTracker {

    private static final String KEY_VERSION = "soft_update_version";
    private static final String KEY_TITLE = "soft_update_title";
    private static final String KEY_CONTENT = "soft_update_content";
    private static final String KEY_SHOWN = "soft_update_silent_shown";

    private static boolean sUpdating;

    static int versionCode() {
        try {
            return APP.getAppContext().getPackageManager().getPackageInfo(APP.getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    static File apkFile() {
        return new File(APP.getAppContext().getCacheDir(), "update.apk");
    }

    /** Drops a kept update that is not newer than the running app. */
    public static void init() {
        if (SPHelper.getInstance().getInt(KEY_VERSION, 0) <= versionCode()) {
            SPHelper.getInstance().setInt(KEY_VERSION, 0);
            apkFile().delete();
        }
    }

    public static boolean needUpdate() {
        return SPHelper.getInstance().getInt(KEY_VERSION, 0) > versionCode() && apkFile().exists()
                && !DATE.isSameDayOfMillis(SPHelper.getInstance().getLong(KEY_SHOWN, 0), System.currentTimeMillis());
    }

    public static boolean isUpdating() {
        return sUpdating;
    }

    public static void startUpdate() {
        Activity activity = APP.getCurrActivity();
        // The launch screen is closing: the main screen starts the offer when it is created.
        if (activity == null || activity.isFinishing() || activity == APP.welcomeActivity) {
            return;
        }
        sUpdating = true;
        new SilentUpdateDialog(null).prepareSilentUpdate(activity,
                SPHelper.getInstance().getString(KEY_CONTENT, ""), SPHelper.getInstance().getString(KEY_TITLE, ""));
    }

    public static void onSilentDialogShow() {
        SPHelper.getInstance().setLong(KEY_SHOWN, System.currentTimeMillis());
    }

    static void onDownloaded(int version, String title, String content) {
        SPHelper.getInstance().setInt(KEY_VERSION, version);
        SPHelper.getInstance().setString(KEY_TITLE, title);
        SPHelper.getInstance().setString(KEY_CONTENT, content);
    }

    static void onDialogClosed() {
        sUpdating = false;
    }
}
