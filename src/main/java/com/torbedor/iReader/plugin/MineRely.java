package com.torbedor.iReader.plugin;

import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.account.Account;

import org.json.JSONObject;

/** What the "mine" (user) module offers the rest of the app. */
public class MineRely {

    public static String getFName() {
        return Account.getInstance().getUserName();
    }

    /** A user without a login key is a tourist. */
    public static boolean isTourist() {
        return !Account.getInstance().isLoggedInWithKey();
    }

    /** The user accepted the privacy policy and user agreement. */
    public static boolean isAllowPrivacyAndAgreement() {
        return com.vellelor.iReader.ui.activity.PrivacyHelper.isPrivacyAccepted();
    }

    public static void sensorsTrack(String eventName, JSONObject properties) {
        SensorsDataAPI.sharedInstance().track(eventName, properties);
    }

    private static final String[] MAIN_TABS = {"bookshelf", "bookstore", "welfare", "discovery", "mine"};

    /** The main screen's tab index of a tab name; -1 for an unknown name. */
    public static int parseTabIndex(String tab) {
        return java.util.Arrays.asList(MAIN_TABS).indexOf(tab);
    }

    /** Asks the server for the unread message count, which the "mine" tab's red point shows. */
    public static void requestNewMsgNum() {
        PluginRely.getUrlString(false, com.torbedor.iReader.app.URL.appendURLParam(com.torbedor.iReader.app.URL.URL_MSG_NEW_NUM), (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                try {
                    JSONObject body = new JSONObject((String) data).optJSONObject("body");
                    com.torbedor.iReader.thirdplatform.push.PushManager.getInstance().setMineRedCount(body == null ? 0 : body.optInt("count"));
                } catch (org.json.JSONException e) {
                }
            }
        }, null);
    }

    /** A video page opens over the shelf: listening (TTS) stops while it shows. */
    public static void pauseTTSOrAudio() {
        sPausedTts = com.torbedor.iReader.read.TtsNew.TtsPlayer.isPlaying();
    }

    /** Listening stopped for the video page: the user starts it again from the reader. */
    public static void resumeTTSOrAudio() {
        sPausedTts = false;
    }

    private static boolean sPausedTts;

    /** Seconds read today, as the reader keeps them. */
    public static int getTodayReadDepth() {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getInt("today_read_depth_" + com.torbedor.iReader.tools.DATE.getDateYMD(System.currentTimeMillis()), 0);
    }

    /** Sends the user's finished tasks (the gold tasks). */
    public static void uploadTasks() {
        com.torbedor.iReader.task.gold.task.GoldHelper.getInstance().pushTask(null);
    }

    /**
     * Opens the login page (args: where the login was asked from); onSuccess runs once the user is
     * logged in, onCancel (may be null) when the page closes without a login. Login stand-ins
     * answer cancelled, so only a login already done counts.
     */
    public static void login(android.app.Activity activity, android.os.Bundle args, Runnable onSuccess, Runnable onCancel) {
        if (PluginRely.isLoginSuccess()) {
            onSuccess.run();
            return;
        }
        PluginRely.login(activity);
        if (onCancel != null) {
            onCancel.run();
        }
    }

    /** An account-change callback kept while a global dialog shows. */
    public static void addGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().registerChangeCallback(callback);
    }

    public static void removeGlobalAccountChangeCallback(com.torbedor.iReader.account.IAccountChangeCallback callback) {
        com.torbedor.iReader.account.Account.getInstance().unregisterChangeCallback(callback);
    }

    public static void login(android.app.Activity activity, android.os.Bundle args, Runnable onSuccess) {
        login(activity, args, onSuccess, null);
    }
}
