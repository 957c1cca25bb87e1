/*
 * Holds the app's encrypted ID bundle: the ciphertext is decrypted to JSON and split into several
 * IDs and a log scheme, all kept in one volatile AppIdEntity. init prefers the ciphertext cached
 * in the game_applog_stats preferences and falls back to the lg_app_id config value, which it
 * caches once it parses. syncAppId replaces the entity with a newer ciphertext and caches that one
 * instead. Until one of these succeeds, every entity getter returns an empty string.
 */
package com.ss.union.game.sdk.core.base.config;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.ConfigValues;
import com.ss.union.game.sdk.common.util.SharedPrefs;
import com.ss.union.game.sdk.common.util.StringCrypto;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;

import org.json.JSONObject;

public class AppIdManager {
    public static final String SP_NAME_FOR_APP_ID = "game_applog_stats";
    public static final String KEY_APP_ID_IN_SP = "appID";
    public static final String KEY_LG_APP_ID = "lg_app_id";

    /**
     * Reassigned as a whole by init and syncAppId; stays null until a ciphertext decrypts and
     * parses.
     */
    private static volatile AppIdEntity appIdEntity = null;

    private static final class AppIdEntity {
        /**
         * Keys inside the decrypted JSON; this KEY_LG_APP_ID is "appID", unlike the outer constant
         * of the same name.
         */
        private static final String KEY_LG_APP_ID = "appID";
        private static final String KEY_AP_APP_ID = "ap_appID";
        private static final String KEY_AD_APP_ID = "ad_appID";
        private static final String KEY_DY_APP_ID = "dy_appID";
        private static final String KEY_TT_APP_ID = "tt_appID";
        private static final String KEY_DY_PLATFORM_APP_ID = "douyin_platform_app_id";
        private static final String KEY_APP_LOG_SCHEME = "applog_schema_url";

        public String mLgAppID;
        public String mApAppID;
        public String mAdAppID;
        public String mDyAppKey;// 抖音开放平台ClientKey
        public String mTtAppKey;// 抖音开放平台开发者appId
        public String mDyPlatformAppId;//抖音开放平台内部appId
        public String mAppLogScheme;

        /**
         * Kept as given, so syncAppId can compare a new ciphertext against it and secretAppId can
         * return it.
         */
        private String mSecretAppID;//加密字段

        /**
         * Throws if decryption or JSON parsing fails; optString turns any absent key into an empty
         * string rather than null.
         */
        public AppIdEntity(String secretAppID) throws Throwable {
            try {
                mSecretAppID = secretAppID;
                String decodeStr = StringCrypto.decrypt(secretAppID);
                JSONObject appIdJSON = new JSONObject(decodeStr);
                mLgAppID = appIdJSON.optString(KEY_LG_APP_ID);
                mApAppID = appIdJSON.optString(KEY_AP_APP_ID);
                mAdAppID = appIdJSON.optString(KEY_AD_APP_ID);
                mDyAppKey = appIdJSON.optString(KEY_DY_APP_ID);
                mTtAppKey = appIdJSON.optString(KEY_TT_APP_ID);
                mDyPlatformAppId = appIdJSON.optString(KEY_DY_PLATFORM_APP_ID);
                mAppLogScheme = appIdJSON.optString(KEY_APP_LOG_SCHEME);
            } catch (Throwable e) {
                throw e;
            }
        }
    }


    /**
     * 初始化appid：优先读取本地缓存的加密appid，没有则从string.xml读取lg_app_id并缓存到本地
     */
    public static synchronized void init() {
        try {
            String secretAppId = null;
            boolean needCacheAppId = false;
            SharedPrefs sharedPrefs = SharedPrefs.open(SP_NAME_FOR_APP_ID, Context.MODE_PRIVATE);

            if (sharedPrefs != null) {
                secretAppId = sharedPrefs.getString(KEY_APP_ID_IN_SP, "");
            }

            // An empty or missing cache entry falls back to the lg_app_id config value, which is
            // then marked for caching.
            if (TextUtils.isEmpty(secretAppId)) {
                secretAppId = ConfigValues.getString(KEY_LG_APP_ID);
                needCacheAppId = true;
            }

            if (TextUtils.isEmpty(secretAppId)) {
                LogCoreUtils.logInit("secretAppId is null，please check 【"+KEY_LG_APP_ID+"】in string.xml ");
            } else {
                appIdEntity = new AppIdEntity(secretAppId);
                // Cached only after the entity parsed, so a ciphertext that fails to decrypt is
                // never stored and the next init reads the config value again.
                if (needCacheAppId) {
                    sharedPrefs.putString(KEY_APP_ID_IN_SP, secretAppId);
                }
            }

        } catch (Throwable e) {
            // Any failure, including a bad ciphertext, is logged here and leaves appIdEntity as it
            // was.
            LogCoreUtils.logInit("AppIdManager init Error " + android.util.Log.getStackTraceString(e));
        }
    }

    public synchronized static String lgAppID() {
        return appIdEntity != null ? appIdEntity.mLgAppID : "";
    }

    public synchronized static String apAppID() {
        return appIdEntity != null ? appIdEntity.mApAppID : "";
    }

    public synchronized static String adAppID() {
        return appIdEntity != null ? appIdEntity.mAdAppID : "";
    }

    public synchronized static String dyAppKey() {
        return appIdEntity != null ? appIdEntity.mDyAppKey : "";
    }

    /**
     * 判断是否未配置抖音登录
     */
    public synchronized static boolean notDyLogin() {
        // Also true before init, because dyAppKey returns an empty string while no entity exists.
        return TextUtils.isEmpty(dyAppKey());
    }

    public synchronized static String ttAppKey() {
        return appIdEntity != null ? appIdEntity.mTtAppKey : "";
    }

    public synchronized static String dyPlatformAppId() {
        return appIdEntity != null ? appIdEntity.mDyPlatformAppId : "";
    }

    public synchronized static String appLogScheme() {
        return appIdEntity != null ? appIdEntity.mAppLogScheme : "";
    }

    public synchronized static String secretAppId() {
        return appIdEntity != null ? appIdEntity.mSecretAppID : "";
    }

    public synchronized static void syncAppId(String secretAppId) {
        if (TextUtils.isEmpty(secretAppId)) {
            return;
        }
        // The header update runs for every non-empty value, even one matching the current
        // ciphertext; only the rebuild and the cache write are skipped for a match.
        EventJSONHeaders.getInstance().updateOnlineAppId(secretAppId);
        if (appIdEntity != null && secretAppId.equals(appIdEntity.mSecretAppID)) {
            return;
        }

        // A ciphertext that fails to decrypt or parse is dropped without logging, keeping the
        // previous entity and cached value.
        try {
            appIdEntity = new AppIdEntity(secretAppId);
            SharedPrefs.open(SP_NAME_FOR_APP_ID, Context.MODE_PRIVATE).putString(KEY_APP_ID_IN_SP, secretAppId);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Returns a fixed literal that does not depend on init or the entity; it reads no shared
     * state.
     */
    public static String sdkAid () {
        return "193123";
    }

    public static String sdkDemoAid () {
        return "160247";
    }
}
