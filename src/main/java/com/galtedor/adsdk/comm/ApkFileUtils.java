package com.galtedor.adsdk.comm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.galtedor.adsdk.MhInstallActivity;

import java.io.File;

/** Where the SDK keeps its files, and installing downloaded APKs. */
public class ApkFileUtils {

    public static File getBaseDir(Context context) {
        return new File(context.getFilesDir(), "galtedor");
    }

    public static File getCacheRootDir(Context context) {
        return context.getCacheDir();
    }

    /** The APK download folder. */
    public static File getApkDir(Context context) {
        File dir = new File(getBaseDir(context), "apk");
        dir.mkdirs();
        return dir;
    }

    /** The APK file name of a download URL. */
    public static String getApkFileName(String url, String pkg) {
        return (TextUtils.isEmpty(pkg) ? "" : pkg + "_") + CacheKeyUtil.toKey(url) + ".apk";
    }

    public static File getApkFile(Context context, String fileName) {
        return new File(getApkDir(context), fileName);
    }

    public static File getApkFile(Context context, String url, String pkg) {
        return getApkFile(context, getApkFileName(url, pkg));
    }

    /** Package name inside an APK file, null when it is no readable APK. */
    public static String getApkPackageName(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    public static String getApkPackageName(Context context, File file) {
        return file == null ? null : getApkPackageName(context, file.getAbsolutePath());
    }

    /** True when the APK of this file name in the download folder is installed. */
    public static boolean isApkInstalled(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        String pkg = getApkPackageName(context, getApkFile(context, fileName));
        return !TextUtils.isEmpty(pkg) && CacheKeyUtil.isAppInstalled(context, pkg);
    }

    public static Intent createInstallIntent(Context context, String pkg, File file) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".mhfileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Opens the system installer; false when it could not be started. */
    public static boolean startInstall(Context context, String pkg, Intent installIntent) {
        try {
            context.startActivity(installIntent);
            return true;
        } catch (Exception e) {
            Logger.error("MhDownload", "install " + pkg, e);
            return false;
        }
    }

    public static void installApk(Context context, String path) {
        startInstall(context, getApkPackageName(context, path), createInstallIntent(context, null, new File(path)));
    }

    /**
     * Installs an APK already downloaded. With checkPermission, nothing starts (false) while the
     * app may not install unknown apps.
     */
    public static boolean installApk(Context context, File file, boolean checkPermission) {
        if (checkPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            return false;
        }
        return startInstall(context, getApkPackageName(context, file), createInstallIntent(context, null, file));
    }

    /** Asks for the install permission first (MhInstallActivity), then installs. */
    public static boolean requestInstall(Context context, String pkg, File file) {
        MhInstallActivity.skipMhInstallActivity(context, file.getAbsolutePath());
        return true;
    }
}
