/*
 * Static helpers with no state of their own: hashing text into keys and ids, package lookups
 * through PackageManager, network and device readings, and system properties read by reflection.
 * Many lookups catch failures and return false, 0 or "" so callers can put the values straight
 * into requests.
 */
package com.galtedor.adsdk.comm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galtedor.adsdk.ext.util.AdSdkStatus;
import com.galtedor.adsdk.ext.util.SdkChecker;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Keys and ids derived from text, and what the SDK reads about the app and the device. */
public class CacheKeyUtil {

    /** Hex MD5 of the text: a file-name-safe key. */
    public static String toKey(String text) {
        try {
            // String.valueOf turns null into "null", so a null text and the text "null" get the
            // same key.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            // %032x pads with leading zeros, so every key is exactly 32 lower-case hex digits even
            // when the digest starts with zero bytes.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // Fallback when MD5 or UTF-8 is unavailable: a decimal hashCode, which can be negative
            // and is shorter than 32 characters.
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }

    /**
     * toCacheKey, keyOf and encodeKey all return toKey's result, so one text gives one key through
     * any of them.
     */
    public static String toCacheKey(String url) {
        return toKey(url);
    }

    public static String keyOf(String text) {
        return toKey(text);
    }

    public static String encodeKey(String text) {
        return toKey(text);
    }

    /** The notification id of a download URL's completion notice. */
    public static int idOf(String url) {
        // A String hashCode can be negative and distinct URLs can share one, so two downloads may
        // get the same id; a null url hashes as "null".
        return String.valueOf(url).hashCode();
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package; that and any
            // other exception give false.
            return context.getPackageManager().getPackageInfo(pkg, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The installed app's launch intent, or null. */
    public static Intent getLaunchIntent(Context context, String pkg) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersion(Context context) {
        return getInstalledVersion(context, context.getPackageName());
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** versionName of an installed package, "" when it is not installed. */
    public static String getInstalledVersion(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            // A package without a versionName also gives "", the same as a missing one.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Version of the maker's app store. */
    public static String getAppStoreVersion(Context context) {
        // Lower-cased before matching, so brand case does not matter; the first name in the chain
        // that the brand contains picks the store package.
        String brand = Build.BRAND.toLowerCase();
        String store = brand.contains("huawei") || brand.contains("honor") ? "com.huawei.appmarket"
                : brand.contains("xiaomi") || brand.contains("redmi") ? "com.xiaomi.market"
                : brand.contains("oppo") ? "com.heytap.market"
                : brand.contains("vivo") ? "com.bbk.appstore" : "";
        // A brand matching no name gives "" without a package lookup; a store that is not
        // installed also gives "".
        return store.isEmpty() ? "" : getInstalledVersion(context, store);
    }

    public static boolean isBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's importance; anything other than foreground, even visible,
        // counts as background.
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 0 none, 1 Wi-Fi, 2 mobile, 3 other. */
    public static int getConnectType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected, for example one still connecting, counts as
        // none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi or mobile, such as ethernet, maps to 3.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    public static String getNetworkType(Context context) {
        // Indexed by getConnectType, so the array order must match its codes: 2 gives "mobile".
        return new String[]{"none", "wifi", "mobile", "other"}[getConnectType(context)];
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator name becomes the text "null".
        return tm == null ? "" : String.valueOf(tm.getSimOperatorName());
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCpuAbi() {
        // The first supported ABI is the device's preferred one; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDpi(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi;
    }

    public static long getSdFreeSpace() {
        try {
            // Free bytes on primary external storage available to the app; any failure gives 0.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String systemProperty(String key) {
        try {
            // SystemProperties is hidden, so it is called by reflection; any Throwable, including
            // a missing class or method, gives "".
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMiuiVersion() {
        return systemProperty("ro.miui.ui.version.name");
    }

    public static String getHarmonyOsVersion() {
        return systemProperty("hw_sc.build.platform.version");
    }

    public static boolean isHarmonyOs() {
        // True only when the property read by getHarmonyOsVersion is non-empty.
        return !TextUtils.isEmpty(getHarmonyOsVersion());
    }

    /** True when one of the extension ad SDKs is in the app. */
    public static boolean isExtSdkAvailable() {
        return AdSdkStatus.isKsAvailable() || SdkChecker.isTanxAvailable();
    }
}
