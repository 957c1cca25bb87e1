/*
 * Persists per-game switches and identity page URLs from a JSON object into the lg_game_option
 * preferences. Each getter reads those preferences on every call and falls back to a default when
 * nothing is stored. updateGameOption passes the OtherConfig and identify_config sub-objects to
 * their updaters and hands the data sub-object to AdnCheckConfigManager.parse.
 */
package com.ss.union.game.sdk.core.base.config;

import com.ss.union.game.sdk.common.util.SharedPrefs;

import org.json.JSONObject;

public class GameOptionConfig {

    public static final class GameOption {
        private static SharedPrefs getSp() {
            return SharedPrefs.open("lg_game_option");
        }

        /**
         * A null argument changes nothing; a missing sub-object is passed on as null, which both
         * updaters below ignore.
         */
        public static void updateGameOption(JSONObject data) {
            if (data != null) {
                OtherConfig.updateConfig(data.optJSONObject("OtherConfig"));
                IdentifyConfig.updateConfig(data.optJSONObject("identify_config"));
                AdnCheckConfigManager.parse(data.optJSONObject("data"));
            }
        }

        public static class OtherConfig {
            private static final String SP_KEY_ENABLE_CATCH = "SP_KEY_ENABLE_CATCH";
            private static final String SP_KEY_ENABLE_ADN_DETECT = "SP_KEY_ENABLE_ADN_DETECT";
            private static final String SP_KEY_ENABLE_SKIP_COUPON = "SP_KEY_ENABLE_SKIP_COUPON";
            private static final String SP_KEY_IS_DISTRIBUTION = "SP_KEY_IS_DISTRIBUTION";

            public static boolean isEnableCatch() {
                return getSp().getBoolean(SP_KEY_ENABLE_CATCH, false);
            }

            public static boolean enableAdnDetect() {
                // Defaults to true both here and in updateConfig, so detection stays on unless a
                // stored value turns it off.
                return getSp().getBoolean(SP_KEY_ENABLE_ADN_DETECT, true);
            }

            public static boolean enableSkipCoupon() {
                return getSp().getBoolean(SP_KEY_ENABLE_SKIP_COUPON, false);
            }

            public static boolean isDistribution() {
                return getSp().getBoolean(SP_KEY_IS_DISTRIBUTION, false);
            }

            private static void updateConfig(JSONObject other) {
                // A present object rewrites all four switches, so a key missing from it resets
                // that switch to its default; for example {"enable_catch":true} stores true, then
                // true, false and false for the other three.
                if (other != null) {
                    getSp().putBoolean(SP_KEY_ENABLE_CATCH, other.optBoolean("enable_catch", false));
                    getSp().putBoolean(SP_KEY_ENABLE_ADN_DETECT, other.optBoolean("enable_adn_detect", true));
                    getSp().putBoolean(SP_KEY_ENABLE_SKIP_COUPON, other.optBoolean("enable_skip_coupon", false));
                    getSp().putBoolean(SP_KEY_IS_DISTRIBUTION, other.optBoolean("is_distribution", false));//默认不是分发
                }
            }
        }

        public static class IdentifyConfig {
            private static final String SP_KEY_PROTOCOL_URL = "SP_KEY_PROTOCOL_URL";
            private static final String SP_KEY_INFO_URL = "SP_KEY_INFO_URL";

            public static String protocolUrl() {
                return getSp().getString(SP_KEY_PROTOCOL_URL, "");
            }

            public static String infoUrl() {
                return getSp().getString(SP_KEY_INFO_URL, "");
            }

            private static void updateConfig(JSONObject identify_config) {
                // A present object rewrites both URLs, storing empty strings for missing keys; the
                // getters also return empty strings before the first update.
                if (identify_config != null) {
                    getSp().putString(SP_KEY_PROTOCOL_URL, identify_config.optString("identify_validate_protocol_h5_url", ""));
                    getSp().putString(SP_KEY_INFO_URL, identify_config.optString("identify_validate_info_h5_url", ""));
                }
            }
        }

    }
}
