package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

/** Ad-module questions and per-day counters. */
public class AdUtil {

    /** How often key was counted today (0 on a new day); kept as "yyyy-MM-dd_count". */
    public static int getTodayCount(String key) {
        String today = DATE.getDateYMD(Util.getServerTimeOrPhoneTime()) + "_";
        String value = SPHelperTemp.getInstance().getString(key, "");
        try {
            return value.startsWith(today) ? Integer.parseInt(value.substring(today.length())) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setTodayCount(String key) {
        int count = getTodayCount(key) + 1;
        SPHelperTemp.getInstance().setString(key, DATE.getDateYMD(Util.getServerTimeOrPhoneTime()) + "_" + count);
    }

    public static int getAdWallRewardCount(Bundle reply) {
        return reply == null ? 0 : reply.getInt("param_ad_wall_reward_count");
    }

    public static boolean isCSJEcommerce() {
        Bundle reply = ask(ProxyFactory.createProxy(AdProxy.class), "command_is_csj_ecommerce", null);
        return reply != null && reply.getBoolean("is_csj_ecommerce");
    }

    /** Whether the ad module keeps ads from users in their first seven days. */
    public static boolean needForbiddenAdInSevenDays() {
        Bundle reply = ask(ProxyFactory.createProxy(AdProxy.class), "command_forbidden_ad_seven_days", null);
        return reply != null && reply.getBoolean("forbidden_ad_seven_days");
    }

    public static boolean isShowAd(AdProxy proxy, String position) {
        Bundle reply = ask(proxy, "command_is_show_ad", position);
        return reply != null && reply.getBoolean("is_show_ad");
    }

    /** extra: "position_id" and the other fields of the ask. */
    public static boolean isShowAd(AdProxy proxy, Bundle extra) {
        if (proxy == null) {
            return false;
        }
        Bundle reply = proxy.transact(showAdAsk(extra), null);
        return reply != null && reply.getBoolean("is_show_ad");
    }

    /** Asks the ad view itself whether it shows (extra: its fields, e.g. "read_time"). */
    public static boolean isShowAd(IAdView adView, Bundle extra) {
        Bundle reply = adView.transact(showAdAsk(extra), null);
        return reply != null && reply.getBoolean("is_show_ad");
    }

    private static Bundle showAdAsk(Bundle extra) {
        Bundle bundle = new Bundle(extra);
        bundle.putString("transact_command", "command_is_show_ad");
        return bundle;
    }

    /** Asks the module to fetch its ad tactic later (scene: "cold" / "hot"). */
    public static void sendDelayFetchTactic(String scene) {
        ask(ProxyFactory.createProxy(AdProxy.class), "command_delay_fetch_tactic", scene);
    }

    public static void initAdRes(AdProxy proxy) {
        ask(proxy, "command_init_ad_res", null);
    }

    /** Hands the host's lifecycle ("lifecycle_on_resume" / "lifecycle_on_pause") on to the ad view. */
    public static void setLifecycle(IAdView adView, String lifecycle) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", lifecycle);
        adView.transact(bundle, null);
    }

    /** The reply tells whether the ad wall shows (COMMAND_AD_WALL_IS_SHOW) and its reward. */
    public static void judgeShowAdWall(String position, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            proxy.transact(command("command_judge_show_ad_wall", position), callback);
        }
    }

    /** As judgeShowAdWall, with the locked chapter's ad-wall config for the module to read. */
    public static void judgeShowAdWall(String position, LockInfo lockInfo, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = command("command_judge_show_ad_wall", position);
            bundle.putString("param_ad_wall_config", "GGQGOLDUNLOCK".equals(position) ? lockInfo.jsonLockGoldAdWallConfig : lockInfo.jsonAdWallConfig);
            proxy.transact(bundle, callback);
        }
    }

    public static void startAdWall(String position, Bundle params, Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle(params);
            bundle.putAll(command("command_start_ad_wall", position));
            proxy.transact(bundle, callback);
        }
    }

    /** An ad platform's SDK may start only with privacy consent, and not when the ad module holds it back. */
    public static boolean canInitAdSdk(String platform) {
        Bundle reply = askPlatform("command_can_init_ad_sdk", platform);
        return MineRely.isAllowPrivacyAndAgreement() && (reply == null || reply.getBoolean("can_init_ad_sdk", true));
    }

    /** The platform's SDK app id from the ad module's config, else the app's own (defaultId). */
    public static String getSDKAppId(String platform, String defaultId) {
        Bundle reply = askPlatform("command_get_sdk_app_id", platform);
        String id = reply == null ? null : reply.getString("sdk_app_id");
        return id == null || id.isEmpty() ? defaultId : id;
    }

    private static Bundle askPlatform(String command, String platform) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = command(command, null);
        bundle.putString("ad_platform", platform);
        return proxy == null ? null : proxy.transact(bundle, null);
    }

    private static Bundle ask(AdProxy proxy, String command, String position) {
        return proxy == null ? null : proxy.transact(command(command, position), null);
    }

    private static Bundle command(String command, String position) {
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", command);
        bundle.putString("show_position", position);
        return bundle;
    }

    public static boolean isShowScreenPopAd(AdProxy proxy, Bundle extra) {
        return isShowAd(proxy, extra);
    }

    public static boolean isShowInterstitialAd(AdProxy proxy, Bundle extra) {
        return isShowAd(proxy, extra);
    }

    public static void showScreenPopAd(AdProxy proxy, String position) {
        ask(proxy, "command_show_screen_pop_ad", position);
    }

    public static void showInterstitialAd(AdProxy proxy, String position) {
        ask(proxy, "command_show_interstitial_ad", position);
    }

    /** Tells the ad module the clock changed (command: by the system tick or by the user). */
    public static void onTimeChanged(String command) {
        ask(ProxyFactory.createProxy(AdProxy.class), "command_time_changed", command);
    }

    /** On exit: the module's dialog for downloaded ad apps not yet installed; null when it has none. */
    public static Bundle showOpenOrInstallDialog(Callback callback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        return proxy == null ? null : proxy.transact(command("command_show_open_or_install_dialog", null), callback);
    }
}
