/*
 * Keeps two groups of settings in static fields. init fills AppConfig by reading each app setting
 * by key through ConfigValues, passing the current field as the default, so a missing key keeps
 * the starting value and the getters return those defaults until init runs. AdConfig.parse takes
 * the ad_config object from a JSON object and stores its adn_apps and bidding_conf parts as JSON
 * text, both in memory and in the lg_ad_config_client_bidding preferences. The AdConfig getters
 * load from those preferences lazily when nothing has been parsed yet in the process.
 */
package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.ConfigValues;
import com.ss.union.game.sdk.common.util.SharedPrefs;
import com.ss.union.game.sdk.common.util.logger.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigManager {

    private static final String TAG = "ConfigManager";

    private ConfigManager() {
    }

    /**
     * Synchronized so two concurrent inits do not interleave their writes; a repeat call reads the
     * same keys again, using the values from the last read as defaults.
     */
    public synchronized static void init(){
        AppConfig.parse();
    }

    public static final class AppConfig {
        private static String mChannel = "";
        private static String mAppName = "";
        private static boolean mIsDebug = false;
        private static String mAppLogSchema = "";
        /**
         * Used until lg_logger_prefix is read, and kept if that key is absent.
         */
        private static String mLoggerPrefix = "LG_LOGGER";
        private static boolean mUseTextureView = false;
        /**
         * Defaults to true, unlike the other flags, so the no-network window stays enabled when
         * its key is absent.
         */
        private static boolean mIsOpenNoNetworkWindow = true;
        private static String mAppCompanyName = "";//公司名
        private static String mAppCompanyRegisterAddress = "";//注册地址
        private static String mAppPrivacyUpdateTime = "";//隐私政策更新时间
        private static String mAppPrivacyValidTime = "";//隐私政策生效时间
        /**
         * Left at false as the primitive default when the matching key is absent.
         */
        private static boolean mIsActiveDeviceAntiaddiction;//用户活跃度接入反沉迷
        private static boolean mIsRealNameCheck;//游戏方是否有实名验证能力，默认关闭

        private AppConfig() {
        }

        public static String loggerPrefix() {
            return mLoggerPrefix;
        }

        public static String appChannel() {
            return mChannel;
        }

        public static String appName() {
            return mAppName;
        }

        public static boolean isDebug() {
            return mIsDebug;
        }

        public static String appLogSchema() {
            return mAppLogSchema;
        }

        public static boolean isUseTextureView() {
            return mUseTextureView;
        }

        public static boolean isOpenNoNetworkWindow() {
            return mIsOpenNoNetworkWindow;
        }

        public static boolean isActiveDeviceAntiaddiction() {
            return mIsActiveDeviceAntiaddiction;
        }

        public static String appCompanyName() {
            return mAppCompanyName;
        }

        public static String appCompanyRegisterAddress() {
            return mAppCompanyRegisterAddress;
        }

        public static String appPrivacyUpdateTime() {
            return mAppPrivacyUpdateTime;
        }
        public static String appPrivacyValidTime() {
            return mAppPrivacyValidTime;
        }

        public static boolean isRealNameCheck() {
            return mIsRealNameCheck;
        }

        /**
         * Each lookup passes the current field as its fallback; for example, with no
         * lg_logger_prefix key, mLoggerPrefix stays "LG_LOGGER" after parse.
         */
        private static void parse() {
            mChannel = ConfigValues.getString("lg_app_channel", mChannel);
            mAppName = ConfigValues.getString("lg_app_name_v2", mAppName);
            mIsDebug = ConfigValues.getBoolean("lg_debug_switch", mIsDebug);
            mAppLogSchema = ConfigValues.getString("lg_applog_scheme", mAppLogSchema);
            mLoggerPrefix = ConfigValues.getString("lg_logger_prefix", mLoggerPrefix);
            mUseTextureView = ConfigValues.getBoolean("lg_ad_use_textureview", mUseTextureView);
            mIsOpenNoNetworkWindow = ConfigValues.getBoolean("lg_no_network_window_enable",mIsOpenNoNetworkWindow);
            mIsActiveDeviceAntiaddiction = ConfigValues.getBoolean("lg_active_device_antiaddiction_switch",mIsActiveDeviceAntiaddiction);
            mIsRealNameCheck = ConfigValues.getBoolean("lg_real_name_check",mIsRealNameCheck);
        }
    }

    public static final class AdConfig {
        /**
         * null means not yet loaded; an empty string means the preferences held nothing, and that
         * empty value is kept, so the preferences are not read again.
         */
        private static String adnAppsConfig;
        private static String clientBiddingConfig;

        private AdConfig() {
        }

        public static String getAdnAppsConfig() {
            // Reads the preferences only on the first call with nothing parsed; once parse has set
            // the field, the in-memory value is returned without a read.
            if (adnAppsConfig == null) {
                Logger.log(TAG, "getAdnAppsConfig from cache");
                adnAppsConfig = getSp().getString("adn_apps", "");
            }
            return adnAppsConfig;
        }

        public static String getClientBiddingConfig() {
            if (clientBiddingConfig == null) {
                Logger.log(TAG, "ClientBidingAD getClientBiddingConfig from cache");
                clientBiddingConfig = getSp().getString("CBConfig", "");
            }
            return clientBiddingConfig;
        }

        private static SharedPrefs getSp() {
            return SharedPrefs.open("lg_ad_config_client_bidding");
        }

        public static void parse(JSONObject data) {
            // A null data object or a missing ad_config leaves both the in-memory and the stored
            // values unchanged.
            if (data == null)
                return;
            JSONObject adJson = data.optJSONObject("ad_config");
            if (adJson == null)
                return;

            parseAdnAppsConfig(adJson);
            parseClientBiddingConfig(adJson);
        }

        private static void parseAdnAppsConfig(JSONObject ad_config) {
            JSONArray adn_apps = ad_config.optJSONArray("adn_apps");
            // Only a present array replaces the value; an absent adn_apps key keeps the previous
            // one rather than clearing it.
            if (adn_apps != null) {
                adnAppsConfig = adn_apps.toString();
                getSp().putString("adn_apps", adnAppsConfig);
            }
        }

        private static void parseClientBiddingConfig(JSONObject ad_config) {
            // The server key is bidding_conf, but the value is stored under CBConfig, the key
            // getClientBiddingConfig reads.
            JSONObject CBConfig = ad_config.optJSONObject("bidding_conf");
            if (CBConfig != null) {
                clientBiddingConfig = CBConfig.toString();
                getSp().putString("CBConfig", clientBiddingConfig);
            }
        }
    }
}
