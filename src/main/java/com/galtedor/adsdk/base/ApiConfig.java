/*
 * Builds the JSON request bodies the SDK sends to its ad server and holds the server URLs they go
 * to. Static builders each produce one section: app, position, device, network or encrypted
 * identity. The instance methods buildRequest, buildAdRequest, buildExtSdkRequest and
 * buildFullRequest nest those sections into one object and return it as a string. URL getters pass
 * each stored address through onServer, and switchEnvironment rewrites the stored addresses
 * between the production and sandbox hosts. bootId and updateMarkCache are static caches filled on
 * the first successful read, so later requests reuse them without reading the file system or
 * starting a process again.
 */
package com.galtedor.adsdk.base;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.galtedor.adsdk.comm.CryptoUtil;
import com.galtedor.adsdk.comm.DeviceInfoHelper;
import com.galtedor.adsdk.ext.util.ExtVersionUtil;
import com.galtedor.adsdk.oaid.OaidManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定义关键url 接口协议
 */
public class ApiConfig {
    public static final String logTag = GaltedorSDK.TAG + "AdApi";

    /**
     * switchEnvironment swaps between these two hosts, and isProduction compares apiBaseUrl
     * against sspBaseUrl.
     */
    private final String sandboxBaseUrl = "https://sandbox.adserver.example";
    private final String sspBaseUrl = "https://ssp.adserver.example";

    /**
     * These instance URLs are mutable: switchEnvironment rewrites them, and isProduction treats
     * exact equality of apiBaseUrl with sspBaseUrl as production.
     */
    private String apiBaseUrl = "https://ssp.adserver.example";
    private String sdkUrl = "https://ssp.adserver.example/sdk/v3.4";
    private String getApiUrl = "https://ssp.adserver.example/sdk/getapiv3.3";
    private String reportUrl = "https://ssp.adserver.example/report/reqv3.3";
    /**
     * These static URLs are shared by every instance. switchEnvironment rewrites appInfoUrl,
     * sensorBatteryUrl, debugUrl and antiCheatUrl through this, so a switch on any instance
     * changes them globally. crashUrl is never touched by switchEnvironment.
     */
    private static String appInfoUrl = "https://ssp.adserver.example/sdk/appinfo";
    public static String sensorBatteryUrl = "https://ssp.adserver.example/deal/sensorbattery";
    public static String crashUrl = "https://crash.adserver.example/upload/crash";
    public static String debugUrl = "https://ssp.adserver.example/sdk/debug";
    public static String antiCheatUrl = "https://ssp.adserver.example/sdk/anticheatv4";
    /**
     * Eagerly created instance returned by getInstance. The public constructor still allows other
     * instances, whose non-static URLs switch independently of this one.
     */
    private static ApiConfig instance = new ApiConfig();
    /**
     * Holds the first line of the kernel boot id file. It stays null if reading fails, so the next
     * call tries again.
     */
    private static String bootId;


    /** The ssp and crash hosts stand for the server set by the system property ireader.server. */
    public static String onServer(String url) {
        String server = System.getProperty("ireader.server", "https://placeholder.invalid");
        return url.replace("https://ssp.adserver.example", server).replace("https://crash.adserver.example", server);
    }

    public static ApiConfig getInstance() {
        return instance;
    }

    private String getLbsInfo(Context context) {
        // The returned string goes as is into the "lbs" field of the request bodies.
        return DeviceInfoHelper.getInstance(context).getLbs();
    }

    public static JSONObject buildAppJson(Context context, String appId) {
        JSONObject obj = new JSONObject();

        try {
            // A put failure is caught, so the caller gets whatever keys were added before it.
            obj.put("app_id", appId);
            obj.put("app_bundle_id", CacheKeyUtil.getPackageName(context));
            obj.put("app_version", CacheKeyUtil.getAppVersion(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static JSONObject buildPosJson(String posId, int sizeType, int adCount, String query) {
        JSONObject obj = new JSONObject();

        try {
            // Integer.valueOf throws NumberFormatException for a non-numeric or null posId.
            // Because id is the first key, the catch then returns an empty object.
            obj.put("id", Integer.valueOf(posId));
            // The size type maps to fixed pixel dimensions through widthOf and heightOf. For
            // example, sizeType 3 gives 640 x 960, while 0 and unknown types give 0 x 0.
            obj.put("width", widthOf(sizeType));
            obj.put("height", heightOf(sizeType));
            obj.put("ad_count", adCount);
            // query is added only when it is non-empty, so the empty string passed by buildRequest
            // and buildAdRequest leaves the key out.
            if (!TextUtils.isEmpty(query)) {
                obj.put("query", query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    private String getApiVersion() {
        return "1.0";
    }

    /**
     * Size types 1, 3 and 4 share width 640 and differ only in the height that heightOf returns.
     */
    private static int widthOf(int sizeType) {
        switch (sizeType) {
            case 0:
                return 0;
            case 1:
                return 640;
            case 2:
                return 600;
            case 3:
                return 640;
            case 4:
                return 640;
            case 5:
                return 1280;
            default:
                return 0;
        }
    }

    private static int heightOf(int sizeType) {
        switch (sizeType) {
            case 0:
                return 0;
            case 1:
                return 100;
            case 2:
                return 500;
            case 3:
                return 960;
            case 4:
                return 360;
            case 5:
                return 720;
            default:
                return 0;
        }
    }

    /**
     * Gathers device and OS identifiers into JSON and returns the encrypted string without URL
     * encoding. It returns null if encryption throws. The ad, ext-SDK and full request builders
     * put this value into "did".
     */
    public static String encryptDeviceIdentity(Context context) {

        JSONObject did = new JSONObject();
        try {
            did.put("imei", DeviceInfoHelper.getInstance(context).getImei());
            did.put("android_id", DeviceInfoHelper.getInstance(context).getAndroidId());
            did.put("oaid", DeviceInfoHelper.getInstance(context).getOaid());
            did.put("harmony_os", CacheKeyUtil.isHarmonyOs());
            did.put("harmony_os_version", CacheKeyUtil.getHarmonyOsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Uses the same fields and key as buildEncryptedDeviceInfo; only the URL encoding and
            // the value returned on failure differ.
            return CryptoUtil.encrypt(did.toString(), "PLACEHOLDER_KEY_");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Produces the same payload as encryptDeviceIdentity, URL-encoded so it can go into a query
     * string. It returns "" rather than null when encryption or encoding fails.
     */
    public static String buildEncryptedDeviceInfo(Context context) {
        // 第一步：准备原始设备信息（JSON）
        JSONObject obj = new JSONObject();
        try {
            obj.put("imei", DeviceInfoHelper.getInstance(context).getImei());
            obj.put("android_id", DeviceInfoHelper.getInstance(context).getAndroidId());
            obj.put("oaid", DeviceInfoHelper.getInstance(context).getOaid());
            obj.put("harmony_os", CacheKeyUtil.isHarmonyOs());
            obj.put("harmony_os_version", CacheKeyUtil.getHarmonyOsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 第二步：加密
        String encryptedResult = null;
        try {
            encryptedResult = CryptoUtil.encrypt(obj.toString(), "PLACEHOLDER_KEY_");
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // 加密失败返回空字符串
        }

        // 第三步：URL编码
        try {
            // If encrypt returned null, URLEncoder.encode throws NullPointerException, which the
            // catch below turns into "".
            return URLEncoder.encode(encryptedResult, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return ""; // 编码失败返回空字符串
        }
    }

    public static JSONObject buildDeviceJson(Context context) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("os", "android");
            obj.put("os_version", CacheKeyUtil.getOsVersion());
            obj.put("model", CacheKeyUtil.getModel());
            obj.put("manufacturer", CacheKeyUtil.getManufacturer());
            // device_type is always 1 in this body.
            obj.put("device_type", 1);

            obj.put("screen_width", CacheKeyUtil.getScreenWidth(context));
            obj.put("screen_height", CacheKeyUtil.getScreenHeight(context));
            obj.put("dpi", CacheKeyUtil.getDpi(context));
            obj.put("appstore_version", CacheKeyUtil.getAppStoreVersion(context));
            // hms_version is the installed version of the package named here, as CacheKeyUtil
            // reports it.
            obj.put("hms_version", CacheKeyUtil.getInstalledVersion(context, "com.huawei.hwid"));
            // boot_mark and update_mark come from the cached static readers, so repeated requests
            // do not reread the file or rerun stat.
            obj.put("boot_mark", getBootId());
            obj.put("update_mark", getUpdateMark());
            // oaid_source carries whatever OaidManager.hasOaid returns, not the identifier itself.
            obj.put("oaid_source", OaidManager.getInstance().hasOaid());
            obj.put("sd_free_space", String.valueOf(CacheKeyUtil.getSdFreeSpace()));
            obj.put("miui_version", CacheKeyUtil.getMiuiVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static String getBootId() {
        // Once the cache holds a non-empty value, the file is not read again. An empty first line
        // leaves the cache empty, so the next call rereads the file.
        if (!TextUtils.isEmpty(bootId)) {
            return bootId;
        }
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/sys/kernel/random/boot_id", "r");
            //读取boot_id文件的一行
            bootId = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bootId;
    }

    /**
     * Starts as "" rather than null so that TextUtils.isEmpty treats it as unset. It stays ""
     * until a Change: line parses.
     */
    private static String updateMarkCache = "";

    /**
     * Runs stat on /data/data and turns its "Change:" timestamp into seconds since the epoch
     * followed by the fractional part. Each Change: line that parses overwrites the cache, so the
     * last one wins.
     */
    public static String getUpdateMark() {
        if (!TextUtils.isEmpty(updateMarkCache)) {
            return updateMarkCache;
        }
        Process p = null;
        BufferedReader reader = null;
        try {
            // A process is started on every call until a value is cached. The finally block closes
            // the reader and destroys the process.
            p = Runtime.getRuntime().exec("stat /data/data");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // 这里只需要 Change: 的那一行
                if (line.contains("Change:")) {
                    try {
                        // 把Change信息截取出来
                        line = line.replace("Change:", "");
                        if (line.length() == 0) {
                            continue;
                        }
                        // 以“+” 号切分时间和时区
                        String[] firstPart = line.split("\\+");
                        if (firstPart.length == 0) {
                            continue;
                        }
                        // 取出时间
                        String timeStr = firstPart[0];
                        // 以“.”号切分秒与小数部分
                        String[] times = timeStr.split("\\.");
                        if (times.length == 0) {
                            continue;
                        }
                        // 解析最基础的时间
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date tempDate = f.parse(times[0].trim());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(tempDate);
                        // 基础时间的毫秒值转成秒数 + 毫秒数  就得到修改时间
                        String markTime = (cal.getTimeInMillis() / 1000L) + "." + times[1].replace(" ", "");
                        updateMarkCache = markTime;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        // Returns "" when no line parsed, so a later call retries.
        return updateMarkCache;
    }

    public static JSONObject buildNetworkJson(Context context) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("connect_type", CacheKeyUtil.getConnectType(context));
            obj.put("carrier", CacheKeyUtil.getCarrier(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Delegates to buildFullRequest with an empty query, so the pos object has no query key.
     */
    public String buildRequest(Context context, String appId, String posId, String platformAppId, String platformPosId, int sizeType, int adCount) {
        return buildFullRequest(context, appId, posId, platformAppId, platformPosId, sizeType, adCount, "");
    }

    /**
     * Unlike buildFullRequest, this body has no api_version and no platform ids, but it adds
     * ext_versions.
     */
    public String buildAdRequest(Context context, String appId, String posId, int sizeType, int adCount) {
        JSONObject json = new JSONObject();

        try {
            json.put("sdk_version", GaltedorSDK.getVersion());
            json.put("pos", buildPosJson(posId, sizeType, adCount, ""));
            json.put("media", buildAppJson(context, appId));
            json.put("device", buildDeviceJson(context));
            // If encryptDeviceIdentity returned null, org.json's put removes the key, so the body
            // has no "did" field.
            json.put("did", encryptDeviceIdentity(context));
            json.put("network", buildNetworkJson(context));
            json.put("lbs", getLbsInfo(context));
            json.put("ext_versions", getExtVersions());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Collects extension SDK versions into JSON, encrypts it and URL-encodes it. An exception in
     * encryption or encoding returns "".
     */
    private String getExtVersions() {
        try {
            JSONObject obj = new JSONObject();
            try {
                if (CacheKeyUtil.isExtSdkAvailable()) {
                    HashMap<String, String> extVersionMap = ExtVersionUtil.getVersionMap();
                    if (extVersionMap != null && extVersionMap.size() > 0) {
                        for (Map.Entry<String, String> item : extVersionMap.entrySet()) {
                            obj.put(item.getKey(), item.getValue());
                        }
                    }
                }
            } catch (Throwable e) {
            }
            String encryptedResult = CryptoUtil.encrypt(obj.toString(), "PLACEHOLDER_KEY_");

            // URL编码
            String urlEncoded = URLEncoder.encode(encryptedResult, "utf-8");
            if (!TextUtils.isEmpty(urlEncoded)) {
                return urlEncoded;
            }

        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Reports an extension SDK result: the shared sections plus an "extsdk" object holding the
     * request id, platform ids, error code and response count. Exceptions are swallowed silently,
     * and the body holds whatever was put before the failure.
     */
    public String buildExtSdkRequest(Context context, String uid, String appId, String posId, int sizeType, int adCount, String platformAppId, String platformPosId, int repNum, int error) {
        JSONObject json = new JSONObject();

        try {
            // 带上api协议版本号
            json.put("api_version", getApiVersion());
            // 带上sdk版本号
            json.put("sdk_version", GaltedorSDK.getVersion());
            json.put("pos", buildPosJson(posId, sizeType, adCount, ""));
            json.put("media", buildAppJson(context, appId));
            json.put("device", buildDeviceJson(context));
            json.put("did", encryptDeviceIdentity(context));
            json.put("network", buildNetworkJson(context));
            json.put("lbs", getLbsInfo(context));
            JSONObject extSdkObj = new JSONObject();
            extSdkObj.put("reqid", uid);
            extSdkObj.put("p_app_id", platformAppId);
            extSdkObj.put("p_pos_id", platformPosId);
            extSdkObj.put("code", error);
            extSdkObj.put("resp_num", repNum);
            json.put("extsdk", extSdkObj);
        } catch (Exception e) {
        }

        return json.toString();
    }

    /**
     * Builds the fullest body: api_version, sdk_version, pos with an optional query, media,
     * device, did, network, both platform ids and lbs.
     */
    public String buildFullRequest(Context context, String appId, String posId, String platformAppId, String platformPosId, int sizeType, int adCount, String query) {
        JSONObject json = new JSONObject();

        try {
            // 带上api协议版本号
            json.put("api_version", getApiVersion());
            // 带上sdk版本号
            json.put("sdk_version", GaltedorSDK.getVersion());
            json.put("pos", buildPosJson(posId, sizeType, adCount, query));
            json.put("media", buildAppJson(context, appId));
            json.put("device", buildDeviceJson(context));
            json.put("did", encryptDeviceIdentity(context));
            json.put("network", buildNetworkJson(context));
            json.put("platform_app_id", platformAppId);
            json.put("platform_pos_id", platformPosId);
            json.put("lbs", getLbsInfo(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public ApiConfig() {
    }

    public String getBaseUrl(Context context) {
        // Each getter reads the current field, so it reflects the last switchEnvironment before
        // onServer rewrites the ssp host.
        return onServer(apiBaseUrl);
    }

    public String getSdkUrl() {
        return onServer(sdkUrl);
    }

    public String getApiUrl() {
        return onServer(getApiUrl);
    }

    public String getReportUrl() {
        return onServer(reportUrl);
    }

    public String getAntiCheatUrl() {
        return onServer(antiCheatUrl);
    }

    public String getDebugUrl() {
        return onServer(debugUrl);
    }


    /**
     * A value of 1 moves every listed URL from the ssp host to the sandbox host; any other value
     * moves them back. Calling twice with the same value changes nothing further. After a move to
     * sandbox, onServer no longer rewrites these URLs, since they no longer contain the ssp host.
     */
    public void switchEnvironment(int needRealEnvironment) {
        try {
            if (needRealEnvironment == 1) {
                Logger.info(logTag, "replace url open");
                this.apiBaseUrl = this.apiBaseUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.sdkUrl = this.sdkUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.getApiUrl = this.getApiUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.reportUrl = this.reportUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.appInfoUrl = this.appInfoUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.sensorBatteryUrl = this.sensorBatteryUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.debugUrl = this.debugUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
                this.antiCheatUrl = this.antiCheatUrl.replace(this.sspBaseUrl, this.sandboxBaseUrl);
            } else {
                Logger.info(logTag, "replace url close");
                this.apiBaseUrl = this.apiBaseUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.sdkUrl = this.sdkUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.getApiUrl = this.getApiUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.reportUrl = this.reportUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.appInfoUrl = this.appInfoUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.sensorBatteryUrl = this.sensorBatteryUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.debugUrl = this.debugUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
                this.antiCheatUrl = this.antiCheatUrl.replace(this.sandboxBaseUrl, this.sspBaseUrl);
            }
        } catch (Exception e) {
        }
    }

    public static String buildAppInfoUrl(String appId) {
        // appInfoUrl passes through onServer before the app_id query is appended, and appId is
        // concatenated as given.
        String cfg = onServer(appInfoUrl) + "?app_id=" + appId;
        Logger.debug(logTag, "cfg:" + cfg);
        return cfg;
    }


    /**
     * Returns true only while apiBaseUrl exactly equals the ssp host, that is, after construction
     * or after switchEnvironment with a value other than 1.
     */
    public boolean isProduction() {
        try {
            // 根据URL的不同，决定是否为开发者模式
            if (this.apiBaseUrl.equals(this.sspBaseUrl)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
