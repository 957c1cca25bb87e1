/*
 * Static helper methods for the SDK. Most of them only forward to helper classes, some after null
 * or empty checks that return null, false, -1 or the input unchanged. The ones with their own
 * logic are downloadFile, which wraps FileDownloader with a listener that reports once;
 * limit2Float, which formats numbers; reportTickRequestEvent, which calls a reporter by
 * reflection; track, which hands events to APTrack.saveTrack; and exitGame, which ends the app's
 * processes. The only shared state is the static Random used by getRandom.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.support.annotation.Keep;
import androidx.core.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.track.APTrack;
import com.ap.android.trunk.sdk.core.utils.http.request.APRequest;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import helpers.AppInfoUtils;
import helpers.AppUtils;
import helpers.CacheUtils;
import helpers.ConfigCallback;
import helpers.CryptoUtils;
import helpers.DeviceUtils;
import helpers.FileLoader;
import helpers.JsonUtils;
import helpers.MapUtils;
import helpers.NetworkUtils;
import helpers.ObjectUtils;
import helpers.OaidUtils;
import helpers.PackageUtils;
import helpers.PermissionUtils;
import helpers.PrefsHelper;
import helpers.RequestBuilder;
import helpers.ViewUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import network.ApiClient;
import network.HttpCallback;
import network.RequestSender;

import org.json.JSONObject;

/**
 * Desc: SDK内部的通用工具方法
 */
public class CoreUtils {

    public static final String TAG = "CoreUtils";
    /**
     * Shared by every getRandom call; it is not reseeded.
     */
    public static Random random = new Random();

    public static byte[] encrypt(byte[] input, String sdkName, String methodName) {
        return CryptoUtils.encrypt(input, sdkName, methodName);
    }

    public static byte[] decrypt(byte[] input, String sdkName, String methodName) {
        return CryptoUtils.decrypt(input, sdkName, methodName);
    }

    /**
     * Returns null when either array is null or their lengths differ. Otherwise it pairs keys with
     * values by index, so keys {"a","b"} and vals {1,"x"} give {"a":1,"b":"x"}.
     */
    @Keep
    public static String buildJson(String[] keys, Object[] vals) {
        if (keys == null || vals == null || keys.length != vals.length) {
            return null;
        }

        Map<String, Object> paramsMap = buildParamMap(keys, vals);
        JSONObject object = new JSONObject(paramsMap);
        return object.toString();
    }

    public static Map<String, Object> buildParamMap(String[] keys, Object[] vals) {
        return MapUtils.buildMap(keys, vals);
    }

    /**
     * With a null context the whole input array is returned, so every permission is treated as
     * denied.
     */
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        if (context == null) {
            return permissions;
        }

        return PermissionUtils.getDenied(context, permissions);
    }


    /**
     * Downloads url into an "appicsdk_download" folder under the app's external files dir and
     * reports to loadListener at most once. The return value of mkdirs is ignored. The true
     * argument to setPath makes the path a directory, and the library picks the file name inside
     * it.
     */
    @Keep
    public static void downloadFile(Context context, String url, final SmallFileLoadListener loadListener) {
        FileDownloader.setup(context);
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            File d = new File(dir.getAbsolutePath() + "/appicsdk_download/");
            d.mkdirs();
            FileDownloader.getImpl()
                    .create(url)
                    .setPath(d.getAbsolutePath(), true)
                    .setListener(new FileDownloadListener() {
                        // The library may call more than one terminal callback, such as paused and
                        // then error; this flag lets only the first outcome reach loadListener.
                        public boolean done = false;

                        @Override
                        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        public void completed(BaseDownloadTask task) {
                            // A completion without a target file path is reported as a failure.
                            if (task != null && !TextUtils.isEmpty(task.getTargetFilePath())) {
                                succeed(task);
                            } else {
                                fail("download succeed but downloaded file didn't exists", task);
                            }
                        }

                        @Override
                        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // A pause ends the download from the caller's view and is reported as
                            // a failure.
                            fail("be interuptted", task);
                        }

                        @Override
                        public void error(BaseDownloadTask task, Throwable e) {
                            fail("downlod failed due to error occured", task);
                        }

                        @Override
                        public void warn(BaseDownloadTask task) {
                            fail("download failed due to warning occured", task);
                        }

                        private void succeed(BaseDownloadTask task) {
                            if (loadListener != null && task != null && !TextUtils.isEmpty(task.getTargetFilePath()) && !done) {
                                done = true;
                                loadListener.success(new File(task.getTargetFilePath()));
                            }
                        }

                        // The failure is reported only once. The partial file is deleted on every
                        // call that knows the target path, even after done is set.
                        private void fail(String msg, BaseDownloadTask task) {
                            if (loadListener != null && !done) {
                                done = true;
                                loadListener.failed(msg);
                            }

                            if (task == null || TextUtils.isEmpty(task.getTargetFilePath())) {
                                return;
                            }
                            try {
                                File f = new File(task.getTargetFilePath());
                                f.delete();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    })
                    .start();
        } else {
            // Without external storage no download starts, and the listener is told at once.
            if (loadListener != null) {
                loadListener.failed("didn't find the download directory");
            }
        }
    }

    public static void initContext(Context ctx) {
        APCore.setContext(ctx);
    }

    @Keep
    public static void requestPermissions(Context context, String... permissions) {
        // Only an Activity can host the request, so any other context, or an empty list, is
        // ignored. The request uses code 10001, and both callbacks are empty, so the outcome is
        // not acted on here.
        if (context == null || !(context instanceof Activity) || permissions == null || permissions.length == 0) {
            return;
        }

        PermissionUtils permissionUtils = new PermissionUtils();
        permissionUtils.request(context, 10001, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied() {

            }
        }, permissions);
    }

    @Keep
    public static boolean isActivityFullScreen(Activity activity) {
        if (activity == null) {
            return false;
        }

        // Tests only the FLAG_FULLSCREEN bit of the window flags; other flags set alongside it do
        // not matter.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @Keep
    public static boolean isActivityPortrait(Context context) {
        if (context == null) {
            return false;
        }

        // Any orientation other than landscape, including undefined or square, counts as portrait.
        return !(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Keep
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }

        return PermissionUtils.isGranted(context, permission);
    }

    @Keep
    public static boolean isPermissionSlienceDenied(Activity activity, String permission) {
        // Per Android, shouldShowRequestPermissionRationale is also false when the permission has
        // never been requested, so this returns true in that case as well as after "don't ask
        // again".
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Null inputs give false and an empty list gives true; otherwise the result is true only when
     * no permission comes back as denied.
     */
    @Keep
    public static boolean isAllPermissionsGranted(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }

        if (permissions.length == 0) {
            return true;
        }

        String[] denied = getDeniedPermissions(context, permissions);
        if (denied.length == 0) {
            return true;
        }
        return false;
    }

    @Keep
    public static boolean isPhoneInLandscape(Context context) {
        return DeviceUtils.isPhoneInLandscape(context);
    }

    @Keep
    public static int getMeasuredWidth(View v) {
        return ViewUtils.getMeasuredWidth(v);
    }

    @Keep
    public static int getMeasuredHeight(View v) {
        return ViewUtils.getMeasuredHeight(v);
    }

    @Keep
    public static void removeSelfFromParent(View v) {
        ViewUtils.removeSelfFromParent(v);
    }

    @Keep
    public static void removeAllViews(ViewGroup viewGroup) {
        ViewUtils.removeAllViews(viewGroup);
    }

    @Keep
    public static void setTouchDelegate(View view, int offsetPx) {
        ViewUtils.setTouchDelegate(view, offsetPx);
    }

    @Keep
    public static View heavyDrawViewByAspectRation(Object context, float wRatio, float hRatio) {
        return ViewUtils.aspectRatioView(context, wRatio, hRatio);
    }

    @Keep
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    @Keep
    public static boolean isNotEmpty(Object obj) {
        return ObjectUtils.isNotEmpty(obj);
    }

    @Keep
    public static String limit2Float(float f) {
        // The ".00" pattern always writes two decimals but no required integer digit, and the
        // fixed Chinese locale keeps '.' as the separator so the split below works. For example,
        // 3.14159 gives "3.14" and 0.5 gives ".50".
        DecimalFormat fnum = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.SIMPLIFIED_CHINESE));
        String output = fnum.format(f);
        String[] str = output.split("\\.");
        // An empty integer part, as in ".50", gets a leading "0" and becomes "0.50"; output with
        // no separator at all also gets the prefix.
        if (str.length == 1 || str[0].equals("")) {
            return "0" + output;
        }
        return output;
    }

    /**
     * Looks up the reporter class and its three-String method by name at runtime and invokes it.
     * If the class or method is absent or the call throws, the failure goes to handleExceptions.
     */
    @Keep
    public static void reportTickRequestEvent(String code, String msg, String status) {
        try {
            Class<?> clazz = RefUtils.getClass("com.ap.android.trunk.sdk.ad.utils.ADEventReporter");
            Method method = RefUtils.getMethod(clazz, "reportTickRequestEvent", String.class, String.class, String.class);
            RefUtils.invokeMethod(clazz, method, code, msg, status);
        } catch (Exception e) {
            handleExceptions(e);
        }
    }

    /**
     * The throwable is not read. The call records type "try/catch" with code 56008, which
     * APTrack.saveTrack drops before saving.
     */
    @Keep
    public static void handleExceptions(Throwable e) {
        track(APCore.o(), "try/catch", 56008, null, System.currentTimeMillis());
    }

    /**
     * Passes straight to APTrack.saveTrack, where the null-context check, maxSize cap and code
     * filtering happen on a background task.
     */
    @Keep
    public static void track(Context context, String type, int code, Map<String, Object> params, long timestamp) {
        APTrack.saveTrack(context, type, code, params, timestamp);
    }

    public static boolean isWifiConnected(Context context) {
        return DeviceUtils.isWifiConnected(context);
    }

    /**
     * Any failure during conversion returns null, not an exception.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        try {
            return JsonUtils.toMap(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getNetworkType(Context context) {
        return PackageUtils.getNetworkType(context);
    }

    public static RequestBuilder createRequest(Context context, String url) {
        return NetworkUtils.createRequest(context, url);
    }

    public static boolean isInitialized(Context context) {
        return NetworkUtils.isInitialized(context);
    }

    public static void loadConfig(Context context, String module, ConfigCallback callback) {
        NetworkUtils.loadConfig(context, module, callback);
    }

    public static void postJsonData(final Context context, String url, JSONObject data, String tag) {
        NetworkUtils.postJson(context, url, data, tag);
    }

    @Keep
    public static String md5(String toBeEncryptedStr) {
        return CryptoUtils.md5(toBeEncryptedStr);
    }

    public static void clearCache(Context context, String tag) {
        CacheUtils.clear(context, tag);
    }

    /**
     * APTrack.reportSavedData sends its uploads through this method, and the HttpCallback receives
     * the response.
     */
    public static void postRequest(Context context, String url, boolean bypassCache, Map<String, Object> params, HttpCallback<String> callback) {
        ApiClient.post(context, url, bypassCache, params, callback);
    }

    public static void sendRequest(Context context, final APRequest request) {
        RequestSender.send(request);
    }

    @Keep
    public static void volleyGetUrl(Context ctx, String url, HttpCallback<String> callback) {
        RequestSender.get(url, callback);
    }

    @Keep
    public static Bitmap getAppIcon(Context context) {
        if (context == null) {
            return null;
        }

        return AppInfoUtils.getAppIcon(context);
    }

    @Keep
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        if (context == null || packageName == null || packageName.equals("")) {
            return null;
        }

        return AppInfoUtils.getInstalledAppIcon(context, packageName);
    }

    /**
     * Returns an IMEI only when READ_PHONE_STATE is granted; otherwise, or with a null context, it
     * returns null.
     */
    @Keep
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }

        if (isPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
            return DeviceUtils.getImei(context);
        }
        return null;
    }

    @Keep
    public static String getOAID(Context context) {
        if (context == null) {
            return null;
        }

        return OaidUtils.getOaid(context);
    }

    @Keep
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }

        // The Android ID is also returned only when READ_PHONE_STATE is granted.
        if (isPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
            return DeviceUtils.getAndroidId(context);
        }
        return null;
    }

    @Keep
    public static String getMac(Context context) {
        return DeviceUtils.getMac(context);
    }

    public static String getAppName(Context context) {
        return AppUtils.getAppName(context);
    }

    public static String getAppSignature(Context context) {
        return AppUtils.getAppSignature(context);
    }

    @Keep
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }

        return AppInfoUtils.getAppVersionName(context, context.getPackageName());
    }

    @Keep
    public static String getSPValue2String(Context ctx, String key) {
        PrefsHelper helper = new PrefsHelper(ctx);
        // A missing key reads as an empty string, not null.
        return helper.getString(key, "");
    }

    /**
     * Only String, Integer and Float values are written; any other type, including null, is
     * ignored without notice.
     */
    @Keep
    public static void setSPValue(Context ctx, String key, Object value) {
        PrefsHelper helper = new PrefsHelper(ctx);
        if (value instanceof String) {
            helper.putString(key, (String) value);
        } else if (value instanceof Integer) {
            helper.putInt(key, (int) value);
        } else if (value instanceof Float) {
            helper.putFloat(key, (float) value);
        }
    }

    @Keep
    public static void removeSPValue(Context ctx, String key) {
        PrefsHelper helper = new PrefsHelper(ctx);
        helper.remove(key);
    }

    public static int[] getScreenSize(Context context) {
        return DeviceUtils.getScreenSize(context);
    }

    @Keep
    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenHeight(context);
    }

    @Keep
    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    @Keep
    public static Activity getCurrentResumedActivity() {
        return ActivityHandler.getCurrentResumedActivity();
    }

    @Keep
    public static int getIDIdentifier(Context context, String name) {
        if (context == null || name == null) {
            return -1;
        }

        try {
            // Null input and any exception both give -1.
            return IdentifierGetter.getIDIdentifier(context, name);
        } catch (Exception e) {
            return -1;
        }
    }

    @Keep
    public static int getDrawableIdentifier(Context context, String name) {
        if (context == null || name == null) {
            return -1;
        }

        // Android's getIdentifier returns 0 for an unknown name, so a missing drawable gives 0,
        // while null input gives -1.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    @Keep
    public static boolean isClassExist(String className) {
        try {
            // Only Exceptions are caught, so Errors such as LinkageError from loading or
            // initializing the class still propagate.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Keep
    public static boolean isAppinstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }

        PackageInfo info = null;
        // An uninstalled package makes getPackageInfo throw, which is routed to handleExceptions
        // and gives false; a null context also fails inside this try and gives false.
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            handleExceptions(e);
        }

        if (info != null) {
            return true;
        }
        return false;
    }

    @Keep
    public static String getAPI(Context context, String key) {
        return ApiClient.getUrl(context, key);
    }

    /**
     * Same lookup as getAPI.
     */
    @Keep
    public static String getUrlByAPIKey(Context context, String key) {
        return ApiClient.getUrl(context, key);
    }

    @Keep
    public static void loadSmallFile(String url, String localPath, SmallFileLoadListener loadListener) {
        FileLoader.load(url, localPath, loadListener);
    }

    /**
     * Finishes the given Activity and kills each running process whose name exactly matches the
     * package name, which leaves out processes with a ":suffix". System.exit(0) then runs in every
     * case, even with a null context or after an exception.
     */
    @Keep
    public static void exitGame(Context context) {
        if (context != null) {
            try {
                ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = systemService.getRunningAppProcesses();
                String packageName = context.getPackageName();
                List<Integer> appProcessIds = new ArrayList<>();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.processName.equals(packageName)) {
                        appProcessIds.add(appProcess.pid);
                    }
                }
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                }
                for (Integer pid : appProcessIds) {
                    Process.killProcess(pid);
                }
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
                CoreUtils.handleExceptions(e);
            }
        }
        System.exit(0);
    }

    public static String getAppTitle(Context context) {
        return AppInfoUtils.getAppTitle(context, context.getPackageName());
    }

    @Keep
    public static String getInstalledAppTitle(Context context, String packageName) {
        if (context == null || packageName == null || packageName.equals("")) {
            return null;
        }

        return AppInfoUtils.getAppTitle(context, packageName);
    }

    /**
     * nextInt(max + 1) gives a value from 0 to max inclusive; max 5 yields 0 through 5. A negative
     * max, or Integer.MAX_VALUE (where max + 1 overflows), makes nextInt throw, and the result is
     * 0.
     */
    @Keep
    public static int getRandom(int max) {
        int res = 0;
        try {
            res = random.nextInt(max + 1);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }

        return res;
    }

    @Keep
    public static String getNetName(Context context) {
        return DeviceUtils.getNetName(context);
    }
}
