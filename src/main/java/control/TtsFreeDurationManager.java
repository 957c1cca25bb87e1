/*
 * Tracks free text-to-speech listening time and the privileges that unlock listening, as one
 * lazily created singleton. Privilege records from the server arrive through requestPrivilegeList
 * or notifyPrivilegeData and are routed by type to vipPrivilege or timeCard; status queries then
 * combine those holders with videoVip and listenTime. Two grant flows post signed requests and, on
 * success, credit minutes into listenTime: giveTempDurationAsync for the one-time grant, and
 * tryAddGiveDurationWithCallback plus handleDailyGiftResponse for the daily grant. Which accounts
 * have already received a grant is kept as comma-joined strings in the SPHelperTemp store, and the
 * plain oneTimeLoading and dailyLoading fields guard each flow against overlapping requests.
 */
package control;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.AccountRequest;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.manager.VideoVipManager;
import com.torbedor.iReader.read.ui.manager.DailyGiftManager;
import com.torbedor.iReader.read.ui.manager.TtsTimeDialogManager;
import com.torbedor.iReader.read.ui.manager.ListenTimeManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TtsFreeDurationManager {

    public static final int MAX_RETRY_MINUTES = 30;
    /**
     * 1200000 ms is 20 × 60 × 1000, that is, twenty minutes.
     */
    public static final int TWENTY_MINUTES_MILLIS = 1200000;
    /**
     * Checked against the stored first-grant value, which giveOneTimeDuration saves in minutes;
     * shouldShowDailyDialog needs strictly more than this.
     */
    public static final int MIN_NEW_USER_DURATION = 5;
    /**
     * FEE_TYPE_DEFAULT and FEE_TYPE_VIP select which id getPrivilegeId returns and which route
     * openPrivilegePage takes.
     */
    public static final int FEE_TYPE_DEFAULT = 0;
    public static final int FEE_TYPE_VIP = 1;
    /**
     * Age limit in days used by isOneTimeRecorded: an entry fewer than 90 days old still counts as
     * given.
     */
    private static final int MAX_DAY_OFFSET = 90;

    /**
     * Set just before the one-time request goes out and cleared by its callback for message types
     * 0 and 5, so a second call in between returns early.
     */
    private boolean oneTimeLoading = false;
    /**
     * Same guard for the daily request; while it is true, shouldShowBubble answers true regardless
     * of bubbleBlocked.
     */
    private boolean dailyLoading = false;
    /**
     * Created on the first requestPrivilegeList call and reused by every later call.
     */
    private PrivilegeLoader privilegeLoader;

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile TtsFreeDurationManager instance;
    /**
     * Receives "vip_type_server_default" data in dispatchPrivilege and supplies both page ids for
     * getPrivilegeId; the field is never reassigned, so calls on it need no null check.
     */
    @NonNull
    private VipPrivilege vipPrivilege = new VipPrivilege();
    /**
     * Set to true by the network, remaining-time and gift-limit gates of the daily check; reset to
     * false only when today's check flag is not yet set.
     */
    private boolean bubbleBlocked = false;
    /**
     * One digit per failed gate of the daily check, "1" to "9"; for example an offline device with
     * no other failed gate leaves "5". It is cleared at the start of each check that passes the
     * first gate.
     */
    private String blockReasons = "";
    private final VideoVipManager videoVip = new VideoVipManager();
    /**
     * Holds the remaining and accumulated free listening time; every grant, spend and UI update
     * goes through it.
     */
    private final ListenTimeManager listenTime = new ListenTimeManager();
    /**
     * Receives "vip_type_server_unlock" data; it counts toward isListenUnlocked but not toward
     * isPrivilegedUser.
     */
    private final AdSwitchManager timeCard = new AdSwitchManager();
    private final DailyGiftManager dailyGift = new DailyGiftManager();

    private TtsFreeDurationManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static TtsFreeDurationManager getInstance() {
        if (instance == null) {
            synchronized (TtsFreeDurationManager.class) {
                if (instance == null) {
                    instance = new TtsFreeDurationManager();
                }
            }
        }
        return instance;
    }


    /**
     * With ignoreVideo true only the server privilege counts; otherwise an active video VIP is
     * enough on its own.
     */
    private boolean hasActivePrivilege(boolean ignoreVideo) {
        if (!ignoreVideo) {
            return vipPrivilege.isActive() || videoVip.isActive();
        }
        return vipPrivilege.isActive();
    }


    /**
     * Returns whether the user counts as privileged and writes the reason to errorMap under
     * "error_code". checkError fills the builder only when it returns true; when video counts and
     * only videoVip is active, the code written is "2".
     */
    private boolean fillPrivilegeErrorCode(boolean ignoreVideo, Map<String, String> errorMap) {
        StringBuilder builder = new StringBuilder();
        boolean b = vipPrivilege.checkError(builder);
        boolean videoVipActive = videoVip.isActive();
        if (ignoreVideo){
            if (b){
                errorMap.put("error_code", builder.toString());
            }
            return b;
        }else {
            if (errorMap != null) {
                if (b) {
                    errorMap.put("error_code", builder.toString());
                } else if (videoVipActive) {
                    errorMap.put("error_code", "2");
                    LOG.APM_D("APM", " privilege isInVideoVipTime ");
                }
            }
            return b || videoVipActive;
        }
    }


    /**
     * The value is passed to listenTime as is; callers supply minutes for a new grant or the
     * remaining duration.
     */
    private void syncListenTime(int duration) {
        listenTime.updateState(duration);
    }

    /*********************************************************************************************************
     *********************************************************************************************************
     *一次性时长信息
     *********************************************************************************************************
     *********************************************************************************************************/

    private void giveOneTimeDuration(int minute) {
        // Gates run in order: non-positive minutes, no network, then a request already in flight.
        // Each one tracks its reason and returns before oneTimeLoading is set.
        if (minute <= 0) {
            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，获取到的赠送时长小于等于0 return");
            return;
        }
        if (NetworkUtil.isNetInvalid()) {
            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，isNetInvalid return");
            return;
        }
        if (oneTimeLoading) {
            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，正在loading中 return");
            return;
        }
        // Set before the request is built, so a second call made while the response is pending
        // stops at the check above.
        oneTimeLoading = true;
        StringBuilder builder = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", Account.getInstance().getUserName());
        AccountRequest.addSignParams(paramMap);
        // The query is the base URL, then the sorted user and signature parameters, then a fixed
        // position value.
        builder.append(Util.getSortedParamStr(paramMap)).append("&position=").append("VIDEO_LISTEN_UNLOCK");
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int msgType, Object obj) {
                // Type 0 is the failure callback and type 5 carries the response string; other
                // types leave oneTimeLoading as it is.
                switch (msgType) {
                    case 0:
                        AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，上报失败了");
                        oneTimeLoading = false;
                        break;
                    case 5:
                        oneTimeLoading = false;
                        if (obj == null) {
                            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，上报失败了--返回的data is null");
                            return;
                        }
                        try {
                            JSONObject rootJson = new JSONObject((String) obj);
                            int code = rootJson.optInt("code");
                            if (code == 0) {
                                JSONObject bodyJson = rootJson.optJSONObject("body");
                                if (bodyJson != null) {
                                    boolean status = bodyJson.optBoolean("status");
                                    if (status) {
                                        AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_SUCCESS, "");
                                        // The server works in minutes and local storage in
                                        // milliseconds: 10 minutes becomes 10 × 60 × 1000 = 600000
                                        // ms.
                                        giveDuration(minute * 60 * 1000L);//得到的单位是分钟，存储到本地的是 毫秒数
                                        // Stores the minute count, not milliseconds;
                                        // getNewUserFirstGiveTime and shouldShowDailyDialog read
                                        // it back in minutes.
                                        SPHelperTemp.getInstance().setLong("sp_key_give_tts_duration_new_user_first", minute);
                                        recordOneTimeGiven();
                                        syncListenTime(minute);
                                    } else {
                                        // A false status still records the account, so
                                        // isOneTimeRecorded stops later attempts for the next 90
                                        // days.
                                        recordOneTimeGiven();
                                        AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，服务端返回已赠送过 status =false");
                                    }
                                }
                            } else {
                                AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，上报失败了--返回的 code!=0，" + code);
                            }
                        } catch (Exception e) {
                            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，上报返回解析异常");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The request is asynchronous: this method returns at once, and the flag and grant are
        // handled later in the listener.
        httpChannel.getUrlString(URL.appendURLParam(builder.toString()));
    }

    /**
     * The tactic bundle chooses the grant mode; a true temp flag means time is given day by day,
     * so no one-time grant is made here.
     */
    private void giveOneTimeByRule() {
        Bundle ttsUnlockTacticInfo = AdVideoManager.getBundle();
        if (ttsUnlockTacticInfo != null) {
            boolean isTempUsr = ttsUnlockTacticInfo.getBoolean("param_tts_video_give_free_time_rule_is_temp", false);
            if (isTempUsr) {
                //为true不给
                AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，当前配置规则为分天赠送");
            } else {
                //拿逻辑，赠送，上报
                int duration = ttsUnlockTacticInfo.getInt("param_tts_video_give_duration", 0);
                giveOneTimeDuration(duration);
            }
        } else {
            AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，ttsUnlockTacticInfo为空");
        }
    }

    /**
     * The record is a comma list of "time_name" entries. Only the first entry that contains the
     * current name is examined: it returns true if it splits into exactly two parts whose time is
     * fewer than 90 days before now, and false otherwise. With "T1_a,T2_b" and name b, only "T2_b"
     * is aged.
     */
    private boolean isOneTimeRecorded() {
        String hadGiveTTSDuration = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        LOG.D("TTS_免费时长", TextUtils.isEmpty(hadGiveTTSDuration) ? "没有赠送一次性时长记录" : hadGiveTTSDuration);
        // A quick substring test on the whole record, which skips the split when the name appears
        // nowhere.
        if (hadGiveTTSDuration.contains(MineRely.getFName())) {//包含了当前用户才判断时间范围
            LOG.E("TTS_免费时长", "--赠送一次性时长--名单中包含当前账号：" + MineRely.getFName());
            try {
                String[] users = hadGiveTTSDuration.split(",");
                if (users != null && users.length > 0) {
                    for (int i = 0; i < users.length; i++) {
                        String user = users[i];
                        LOG.E("TTS_免费时长", user + "--送过");
                        if (!TextUtils.isEmpty(user) && user.contains(MineRely.getFName())) {//包含当前用户才往下判断
                            String[] split = user.split("_");
                            if (split.length == 2) {
                                String time = split[0];
                                // Day difference between the current server or phone time and the
                                // recorded millisecond time; a non-numeric time throws and ends up
                                // returning false.
                                int offsetDay = DATE.getOffsetDay(PluginRely.getServerTimeOrPhoneTime(), Long.parseLong(time));
                                LOG.E("TTS_免费时长", MineRely.getFName() + "--送过距今--" + offsetDay + " 天");
                                if (offsetDay < MAX_DAY_OFFSET) {//距今时间小于90天，不允许再赠送
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Rewrites the record so the current account has a fresh timestamp. An existing entry for the
     * account is replaced in place, other entries are kept, empty pieces are dropped, and a new
     * account is appended. For example "T1_a,T2_b" for b becomes "T1_a,Tnow_b".
     */
    private void recordOneTimeGiven() {
        String hadGiveTTSDuration2 = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        String currDate = PluginRely.getServerTimeOrPhoneTime() + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(hadGiveTTSDuration2)) {//没有过时间记录
            LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + currDate);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", currDate);
        } else if (hadGiveTTSDuration2.contains(MineRely.getFName())) {//包含了当前用户就替换
            try {
                String[] split = hadGiveTTSDuration2.split(",");
                StringBuilder stringBuilder = new StringBuilder();
                if (split != null && split.length > 0) {
                    boolean needShowDivider = false;
                    for (int i = 0; i < split.length; i++) {
                        String s = split[i];
                        if (s != null && s.contains(MineRely.getFName())) {
                            // needShowDivider becomes true after the first written entry, so
                            // commas go only between entries and never lead.
                            if (needShowDivider) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(currDate);
                        } else {
                            if (TextUtils.isEmpty(s)) {
                                continue;
                            }
                            if (needShowDivider) {
                                stringBuilder.append(",");
                            }
                            stringBuilder.append(s);
                        }
                        needShowDivider = true;
                    }
                }
                LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + stringBuilder.toString());
                SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", stringBuilder.toString());
            } catch (Exception e) {
                LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + currDate + "\n" + " 触发了异常：" + e.getMessage());
                SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", currDate);
            }
        } else {
            LOG.D("TTS_免费时长", "setHadGiveTTSDuration: " + hadGiveTTSDuration2 + "," + currDate);
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", hadGiveTTSDuration2 + "," + currDate);
        }
    }
    /*********************************************************************************************************
     *********************************************************************************************************
     *临时用户
     *********************************************************************************************************
     *********************************************************************************************************/

    private void recordTempUser() {
        // Appends the account name to a comma list; isTempUserGiven later tests it with a
        // substring match.
        String saveUser = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        if (TextUtils.isEmpty(saveUser)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", MineRely.getFName());
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", saveUser + "," + MineRely.getFName());
        }
    }


    /*********************************************************************************************************
     *********************************************************************************************************
     *每日赠送时长信息
     *********************************************************************************************************
     *********************************************************************************************************/

    public boolean isTempUserGiven() {
        // Substring containment on the comma-joined names, so no split is done.
        String saveUser = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        return saveUser.contains(MineRely.getFName());
    }

    //处理每日赠送上报的返回
    private void handleDailyGiftResponse(Object obj, Runnable tryCompleteRunnable) {
        if (obj == null) {
            postToUi(tryCompleteRunnable);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了--返回的data is null");
            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，赠送时长上报失败了--返回的data is null");
            return;
        }
        try {
            JSONObject rootJson = new JSONObject((String) obj);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回了--" + rootJson.toString());
            int code = rootJson.optInt("code");
            if (code == 0) {
                //走成功逻辑
                JSONObject bodyJson = rootJson.optJSONObject("body");
                if (bodyJson != null) {
                    int firstDayGiftTime = bodyJson.optInt("firstDayGiftTime");
                    boolean status = bodyJson.optBoolean("status");
                    // Recorded before branching, so any code-0 response with a body marks today
                    // for this account, even when nothing is granted.
                    recordDailyGiven();
                    // A positive firstDayGiftTime, in minutes, takes priority over status and is
                    // granted directly without a popup.
                    if (firstDayGiftTime > 0) {
                        giveDailyDuration(firstDayGiftTime);
                        AdStatistics.trackTtsDay(AdStatistics.TAG_DAILY_SUCCESS, "");
                        postToUi(tryCompleteRunnable);
                    } else if (status) {
                        //走弹窗逻辑，
                        Bundle ttsUnlockTacticInfo = AdVideoManager.getBundle();
                        if (ttsUnlockTacticInfo == null) {
                            postToUi(tryCompleteRunnable);
                            LOG.APM_D("TTS_免费时长", "策略为空 不赠送");
                            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "策略为空 不赠送");
                            return;
                        }
                        boolean needPop = ttsUnlockTacticInfo.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
                        // The configured daily grant is in minutes; zero or missing stops here
                        // after posting the runnable.
                        int duration = ttsUnlockTacticInfo.getInt("param_tts_video_single_day_gift_time", 0);
                        if (duration <= 0) {
                            postToUi(tryCompleteRunnable);
                            LOG.APM_D("TTS_免费时长", "配置每日赠送时长小等于0 不赠送");
                            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "配置每日赠送时长小等于0 不赠送");
                            return;
                        }
                        //更新时长
                        getInstance().updateListenTimeOnUi(false, duration);
                        AdStatistics.trackTtsDay(AdStatistics.TAG_DAILY_POPUP, "");
                        if (needPop) {
                            // The foreground and activity checks run on the UI thread, where the
                            // dialog would be shown.
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!APP.sIsFontground) {
                                        postToUi(tryCompleteRunnable);
                                        LOG.APM_D("TTS_免费时长", "后台时不显示弹窗，避免客诉");
                                        AdStatistics.trackTtsDay(AdStatistics.TAG_DAILY_POPUP, "每日赠送,后台时不显示弹窗，避免客诉");
                                        return;
                                    }
                                    Activity curActivity = PluginRely.getCurrActivity();
                                    if (curActivity == null || curActivity.isFinishing() || curActivity.isDestroyed()) {
                                        postToUi(tryCompleteRunnable);
                                        LOG.APM_D("TTS_免费时长", "curActivity异常，不弹弹窗");
                                        AdStatistics.trackTtsDay(AdStatistics.TAG_DAILY_POPUP, "每日赠送,curActivity异常，不弹弹窗");
                                        return;
                                    }
                                    TtsTimeDialogManager ttsTimeDialogManager = new TtsTimeDialogManager();
                                    // The dialog takes the runnable, so running it after the popup
                                    // is left to TtsTimeDialogManager.
                                    ttsTimeDialogManager.showGiveDailyDialog(curActivity, tryCompleteRunnable);
                                }
                            });
                        } else {
                            postToUi(tryCompleteRunnable);
                            LOG.APM_D("TTS_免费时长", "配置不展示弹窗");
                            AdStatistics.trackTtsDay(AdStatistics.TAG_DAILY_POPUP, "每日赠送,配置不展示弹窗");
                        }
                    } else {
                        postToUi(tryCompleteRunnable);
                    }
                } else {
                    postToUi(tryCompleteRunnable);
                }
            } else {
                postToUi(tryCompleteRunnable);
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，赠送时长上报返回code != 0," + code);
            }
        } catch (Exception e) {
            postToUi(tryCompleteRunnable);
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回解析异常,data:" + obj + ",Exception:" + e.getMessage());
            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，上报返回解析异常," + obj);
        }
    }

    /**
     * A null runnable is ignored, so callers may pass an optional callback without checking it.
     */
    private void postToUi(Runnable tryCompleteRunnable) {
        if (tryCompleteRunnable == null) {
            return;
        }
        PluginRely.runOnUiThread(tryCompleteRunnable);
    }

    /**
     * 重置阅读页布局
     */
    public static void resetReadLayout() {
        // Only a user without privilege loses two-page mode, but vertical layout is switched back
        // for every user.
        if (!TtsFreeDurationManager.getInstance().isPrivilegedUser(false) && ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
            ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
        }
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
        }
    }

    private void giveDailyDuration(int firstDayGiftTime) {
        // Negative minutes are ignored; the only caller passes a positive value.
        if (firstDayGiftTime < 0) {
            return;
        }
        // Minutes to milliseconds: 15 becomes 15 × 60 × 1000 = 900000 ms. The false flag separates
        // this path from giveDuration, which passes true.
        setListenDuration(false, firstDayGiftTime * 60 * 1000L);
        // One grant writes every record: the one-time list, today's list and the temp-user list,
        // so later one-time and daily checks see it.
        recordOneTimeGiven();
        updateListenTimeOnUi(false, firstDayGiftTime);
        recordDailyGiven();
        recordTempUser();
    }

    /**
     * isListenEnabled uses state 0 for privilege unlock and 1 for free time remaining.
     */
    private void setListenState(int remain) {
        if (listenTime != null) {
            listenTime.syncState(remain);
        }
    }

    public boolean isOneTimeDurationUsedUp() {
        // A missing key reads as 0, so a user who never had a one-time grant counts as used up.
        long oneTimeRemainTime = SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_reamain", 0L);
        return oneTimeRemainTime <= 0;
    }

    public boolean isListenUnlocked(boolean requireLogin) {
        if (requireLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        boolean isEnable = vipPrivilege.isActive() || videoVip.isActive();
        // Either privilege unlocks listening; without one, only an active timeCard does.
        return !isEnable ? (timeCard != null && timeCard.isActive()) : true;
    }

    public boolean isPrivilegedUser(boolean requireLogin) {
        // With requireLogin true a logged-out user is never privileged, even if privilege data is
        // still held.
        if (requireLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return hasActivePrivilege(false);
    }

    public boolean checkPrivilegeWithError(boolean requireLogin, Map<String, String> params) {
        // Logged-out users return false before errorMap is touched, so no error code is written.
        if (requireLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return fillPrivilegeErrorCode(false, params);
    }

    public boolean isPrivilegeActive(boolean requireLogin, boolean ignoreVideo) {
        if (requireLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return hasActivePrivilege(ignoreVideo);
    }

    public boolean isDailyGivenToday() {
        String dailyGiven = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        // Matches an entry written by recordDailyGiven for today's date and this account; a date
        // from another day does not match.
        return dailyGiven.contains(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName());
    }

    public boolean isPointGivenToday() {
        // Backed by the per-day counter that markPointGivenToday sets.
        return AdUtil.getTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY") >= 1;
    }

    /**
     * The limit is in minutes and the accumulated time in milliseconds. With a limit of 30 the
     * threshold is 1800000 ms, so 1800001 is over. A missing bundle gives false; a limit of 0
     * makes any positive accumulation over.
     */
    public boolean isOverGiftLimit() {
        boolean isOverLimit = false;
        Bundle ttsUnlockTacticInfo = AdVideoManager.getBundle();
        if (ttsUnlockTacticInfo != null) {
            int giftTimeLimit = ttsUnlockTacticInfo.getInt("param_tts_video_gift_time_limit", 0);
            long accumulateTime = getListenAccumulated();
            LOG.APM_D("TTS_免费时长", "用户积攒听书时长: " + accumulateTime + "毫秒，超过设定值: " + giftTimeLimit + "分钟 ");
            isOverLimit = accumulateTime > giftTimeLimit * 60L * 1000L;
        }
        return isOverLimit;
    }

    //权益解锁时状态记为0，否则有剩余听书时长时记为1
    public boolean isListenEnabled() {
        // Privilege unlock wins and sets state 0; failing that, remaining free time sets state 1;
        // with neither the state is left alone and false is returned.
        boolean enabled = isListenUnlocked(false);
        if (enabled) {
            setListenState(0);
        }
        if (!enabled) {
            enabled = listenTime.hasRemain();
            if (enabled) {
                setListenState(1);
            }
        }
        return enabled;
    }

    public boolean isVideoVipActive() {
        return videoVip != null ? videoVip.isActive() : false;
    }

    public boolean isBubbleBlocked() {
        return bubbleBlocked;
    }

    public boolean hasDailyFlag() {
        return dailyGift.isFlagSet();
    }

    public boolean isListenTimeValid() {
        return listenTime.isValid();
    }

    public boolean shouldShowBubble() {
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", (dailyLoading ? " 赠送中... " : " [] ") +
                (!isBubbleBlocked() ? " 【可以】展示气泡 " : " 【不可以】展示气泡, 原因： " + blockReasons));
        // While a daily request is in flight the bubble is allowed even if a gate blocked it.
        return dailyLoading || !isBubbleBlocked();
    }

    public boolean isListenTimeZero() {
        return listenTime != null && listenTime.getState() == 0;
    }

    public boolean shouldShowDailyDialog() {
        if (PluginRely.isDebuggable()) {
            LOG.D("TTS_免费时长", "isShowDailyGiveDialog 一次性赠送时长为：" + getNewUserFirstGiveTime() + " 是否处于前台：" + APP.sIsFontground + " 一次性赠送时长是否耗尽：" + isOneTimeDurationUsedUp());
        }
        // The stored first grant defaults to -1 when none was saved, which fails the "more than 5"
        // test, so the dialog needs a real first grant, a used-up one-time balance and the app in
        // the foreground.
        return APP.sIsFontground && getNewUserFirstGiveTime() > MIN_NEW_USER_DURATION && isOneTimeDurationUsedUp();
    }

    public boolean isDailyGiftEnabled() {
        return dailyGift.isEnabled();
    }

    public void openPrivilegePageDefault(int feeType, boolean needCheckLogin, int channel) {
        openPrivilegePage(feeType, needCheckLogin, channel, null);
    }

    /**
     * When login is needed it starts login and returns without opening a page; an empty or null id
     * also returns. A bundle adds source_detail to the URL and the auto-TTS and dialog flags.
     */
    public void openPrivilegePage(int feeType, boolean needCheckLogin, int channel, Bundle bundle) {
        if (needCheckLogin && !PluginRely.isLoginSuccess()) {
            PluginRely.login(PluginRely.getCurrActivity());
            return;
        }
        String privilegeId = getPrivilegeId(feeType);
        StringBuilder urlBuilder = new StringBuilder(privilegeId == null ? "" : privilegeId);
        if (MathUtil.isEmpty(urlBuilder.toString())) {
            return;
        }
        boolean needAutoTts = false;
        boolean bubbleTts = false;
        if (bundle != null) {
            String source = bundle.getString("event_source_detail", "");
            urlBuilder.append("&source_detail=");
            urlBuilder.append(source);
            needAutoTts = bundle.getBoolean("need_auto_tts", false);
            bubbleTts = bundle.getBoolean("param_close_fee_is_show_video_dialog");
        }
        // FEE_TYPE_DEFAULT opens ActivityFee; any other type opens the URL through the generic
        // activity or fragment route.
        if (feeType == FEE_TYPE_DEFAULT) {
            ActivityFee.V(APP.getCurrActivity(), urlBuilder.toString(), channel, bubbleTts, needAutoTts, 0, bundle);
        } else {
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(urlBuilder.toString()), bundle);
        }
    }

    public void notifyPrivilegeData(int vipPage, long expireSeconds, String type, String id, String source, String extra) {
        // Wraps the pushed fields into one PrivilegeData and sends it through the same routing as
        // loaded data.
        PrivilegeData data = new PrivilegeData(vipPage, id, type, expireSeconds, source);
        data.setExtra(extra);
        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "notifyPrivilegeData，调用更新：" + data.toString());
        dispatchPrivilege(data);
    }

    public void dispatchPrivilege(PrivilegeData data) {
        // Data with no type is dropped; types other than the two below are ignored.
        if (data == null || data.getType() == null) {
            return;
        }
        String type = data.getType();
        switch (type) {
            case "vip_type_server_default":
                if (vipPrivilege != null) {
                    vipPrivilege.apply(data);
                }
                break;
            case "vip_type_server_unlock":
                if (timeCard != null) {
                    timeCard.apply(data);
                }
                break;
        }
    }

    public void reportTimeOver() {
        // Runs only once the one-time balance is used up and only once per day: it clears listen
        // time, marks today, then tracks the time-over event.
        if (!isOneTimeDurationUsedUp()) {
            return;
        }
        if (isPointGivenToday()) {
            return;
        }
        if (listenTime != null) {
            listenTime.reset();
        }
        markPointGivenToday();
        try {
            JSONObject properties = new JSONObject();
            properties.put("position", "播放器");
            properties.put("is_timeover", true);
            AdStatistics.track("task_ttsfirst", properties);
        } catch (Exception e) {
        }
    }


    public void requestPrivilegeList() {
        if (privilegeLoader == null) {
            // The callback sends each returned record through dispatchPrivilege; an empty result
            // and failures change nothing.
            privilegeLoader = new PrivilegeLoader(new ResultCallback<ArrayList<PrivilegeData>>() {
                @Override
                public void onSuccess(ArrayList<PrivilegeData> result) {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    for (PrivilegeData data : result) {
                        LOG.APM_I(LOG.DJ_APM_OPEN_VIP, "网络请求结果：" + data.toString());
                        TtsFreeDurationManager.getInstance().dispatchPrivilege(data);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }
            });
        }
        // Each call starts a new load on the same loader.
        privilegeLoader.load();
    }

    /**
     * 重置
     */
    public void resetReadConfig() {
        // Privileged users keep their settings. Others get screen direction 0, and book effect
        // mode 3 becomes 1 unless the daily flag is set.
        if (TtsFreeDurationManager.getInstance().isPrivilegedUser(false)) {
            return;
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
        }
        if (!TtsFreeDurationManager.getInstance().hasDailyFlag() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
        }
    }

    public void clearListenCache() {
        if (listenTime != null) {
            listenTime.clearCache();
        }
    }

    public long getDailyDuration() {
        return dailyGift.getDuration();
    }

    public void recordDailyGiven() {
        // Always appends "date_name" to the existing list, so entries from past days stay in the
        // string.
        String hadGiveTTSDuration = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        String currDate = DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName();
        if (TextUtils.isEmpty(hadGiveTTSDuration)) {
            //记录今天赠送了
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", currDate);
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", hadGiveTTSDuration + "," + currDate);
        }
    }

    public void setDailyState(int reserved1) {
        dailyGift.setState(reserved1);
    }

    public void markPointGivenToday() {
        AdUtil.setTodayCount("SP_KEY_POINT_GIVE_DURATION_TODAY");
    }

    public String getPrivilegeId(int type) {
        // A type other than the two fee types returns null, and openPrivilegePage then returns
        // without opening anything.
        String privilegeId = null;
        switch (type) {
            case FEE_TYPE_DEFAULT:
                privilegeId = vipPrivilege.getDefaultSourceId();
                break;
            case FEE_TYPE_VIP:
                privilegeId = vipPrivilege.getUnlockSourceId();
                break;
        }
        return privilegeId;
    }

    public void updateTacticList(ArrayList<String> strategies) {
        if (listenTime != null) {
            listenTime.updateTactics(strategies);
        }
    }

    public void giveTempDurationAsync() {
        // Runs off the calling thread: an account without a recent record gets the rule-based
        // grant, otherwise time-over is reported.
        ThreadPoolHelper2.execute(() -> {
            if (!isOneTimeRecorded()) {
                getInstance().giveOneTimeByRule();
            } else {
                getInstance().reportTimeOver();
                AdStatistics.trackTtsFirst(AdStatistics.TAG_GIVE_FAIL, "一次性赠送时长，本地记录给过");
            }
        });
    }

    public void setListenFlag(boolean listenFlag) {
        listenTime.setFlag(listenFlag);
    }

    public void clearVipData() {
        vipPrivilege.clear();
    }

    /**
     * Both synchronized methods lock on the singleton, and the lock is reentrant, so this
     * delegation does not block itself.
     */
    public synchronized void tryAddGiveDuration(Runnable tryCompleteRunnable) {
        tryAddGiveDurationWithCallback(tryCompleteRunnable, null);
    }

    /**
     * Lets a background caller update listen time on the UI thread.
     */
    public void syncListenTimeOnUi(int remainingDuration) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                syncListenTime(remainingDuration);
            }
        });
    }

    /**
     * Decides once per day whether to request the daily grant. If today's check flag is already
     * set, only reason "1" is recorded; otherwise reasons are reset and each gate may turn sending
     * off and add its digit. A request, when made, is answered in handleDailyGiftResponse; with no
     * request, today's flag is set and both runnables are posted.
     */
    public synchronized void tryAddGiveDurationWithCallback(Runnable tryCompleteRunnable, Runnable finishRunnable) {
        LOG.APM_D("TTS_免费时长", "调用tryAddGiveTempTTSDuration");
        Bundle unlockInfo = AdVideoManager.getBundle();
        boolean reportGiveTempFreeTTSDuration = true;
        int reserved1 = AdUtil.getTodayCount("param_video_today_send_sign");
        if (reserved1 != 0) {
            reportGiveTempFreeTTSDuration = false;
            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 分天或每日赠送 【已经判断过】，不满足赠送条件 ");
            // The digit "1" is appended at most once, however many times this runs today.
            if (TextUtils.isEmpty(blockReasons) || !blockReasons.contains("1")) {
                blockReasons += "1";
            }
            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，，已经判断过，不满足赠送条件");
        } else {
            blockReasons = "";
            bubbleBlocked = false;
            // A bubble already shown today blocks the request but, unlike the network gate, leaves
            // bubbleBlocked false.
            if (AdUtil.getTodayCount("param_video_today_send_pop_tip") != 0) {
                reportGiveTempFreeTTSDuration = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:分天或每日赠送 【展示了气泡】 ");
                blockReasons += "2";
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送 展示了气泡");
            }
            // Read before the privilege check, but it only takes effect if no earlier gate has
            // already turned sending off.
            boolean sigleDayGiftGiven = this.isDailyGivenToday();
            //会员用户不赠送
            if (TtsFreeDurationManager.getInstance().isPrivilegedUser(false)) {
                reportGiveTempFreeTTSDuration = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 【会员用户】 不赠送分天和每日时长 ");
                blockReasons += "3";
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，会员用户 不赠送分天和每日时长");
            }
            LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 本地记录--给过?? " + sigleDayGiftGiven);
            if (reportGiveTempFreeTTSDuration && sigleDayGiftGiven) {
                reportGiveTempFreeTTSDuration = false;
                blockReasons += "4";
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，【本地记录给过】");
            }
            if (reportGiveTempFreeTTSDuration && NetworkUtil.isNetInvalid()) {
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【isNetInvalid return】");
                bubbleBlocked = true;
                reportGiveTempFreeTTSDuration = false;
                blockReasons += "5";
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，isNetInvalid return");
            }
            if (reportGiveTempFreeTTSDuration && dailyLoading) {
                //正在loading中不在执行任务
                blockReasons += "6";
                reportGiveTempFreeTTSDuration = false;
                LOG.APM_D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 【正在loading中 return】");
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，正在loading中 return");
            }
            // 300000 ms is 5 × 60 × 1000, five minutes of remaining free time; the gate applies
            // only when the account is not in the temp-user list.
            boolean isRemainGtDuration = listenTime.getRemain() > 300000L;//剩余首次赠送时长大于5分钟不再赠送
            LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余时长" + listenTime.getRemain() + "，剩余首次赠送时长大于5分钟？ " + isRemainGtDuration + ", 首次赠送时长是分天赠送? " + isTempUserGiven());
            if (reportGiveTempFreeTTSDuration && isRemainGtDuration && !isTempUserGiven()) {
                LOG.APM_D("TTS_免费时长", "每日赠送时长 ：剩余首次赠送时长大于5分钟，不赠送，" + listenTime.getRemain());
                reportGiveTempFreeTTSDuration = false;
                bubbleBlocked = true;
                blockReasons += "7";
                AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，剩余首次赠送时长大于5分钟，不赠送");
            }
            /*上报参数判断*/
            boolean strategyIdEmpty = unlockInfo == null || TextUtils.isEmpty(unlockInfo.getString("param_tactic_id", ""));
            if (reportGiveTempFreeTTSDuration) {
                if (strategyIdEmpty) {
                    reportGiveTempFreeTTSDuration = false;
                    LOG.APM_D("TTS_免费时长", "策略或者策略id为空");
                    blockReasons += "8";
                    AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，策略或者策略id为空");
                } else if (isOverGiftLimit()) {
                    reportGiveTempFreeTTSDuration = false;
                    bubbleBlocked = true;
                    blockReasons += "9";
                    AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，用户积攒听书时长超过设定值");
                }
            }
        }
        if (reportGiveTempFreeTTSDuration) {
            // Set before the request so a concurrent call stops at the loading gate with reason
            // "6".
            dailyLoading = true;
            StringBuilder builder = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("usr", Account.getInstance().getUserName());
            AccountRequest.addSignParams(paramMap);
            builder.append(Util.getSortedParamStr(paramMap)).
                    append("&position=").
                    append("VIDEO_LISTEN_UNLOCK").
                    append("&id=").
                    append(unlockInfo.getString("param_tactic_id", ""));
            HttpChannel httpChannel = new HttpChannel();
            httpChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int msgType, Object obj) {
                    switch (msgType) {
                        case 0:
                            LOG.APM_D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了");
                            AdStatistics.trackTtsDay(AdStatistics.TAG_GIVE_FAIL, "分天或每日赠送，赠送时长上报失败了");
                            // On failure both runnables are posted and no record is written, so a
                            // later call can try again.
                            dailyLoading = false;
                            postToUi(tryCompleteRunnable);
                            postToUi(finishRunnable);
                            break;
                        case 5:
                            dailyLoading = false;
                            // finishRunnable goes to the response handler, which may delay it
                            // behind the popup; tryCompleteRunnable is posted right after without
                            // waiting.
                            handleDailyGiftResponse(obj, finishRunnable);
                            postToUi(tryCompleteRunnable);
                            break;
                        default:
                            break;
                    }
                }
            });
            httpChannel.getUrlString(URL.appendURLParam(builder.toString()));
        } else {
            LOG.APM_D("TTS_免费时长", "设置判断不赠送标志 " + blockReasons);
            // Marks today as checked, so every later call today takes the first branch and adds
            // only "1".
            AdUtil.setTodayCount("param_video_today_send_sign");
            postToUi(tryCompleteRunnable);
            postToUi(finishRunnable);
        }
    }

    public void setVideoVipDays(int totalDays) {
        videoVip.setDays(totalDays);
    }

    public void setDailyFlag(boolean dailyFlag) {
        dailyGift.setFlag(dailyFlag);
    }

    public long getListenRemain() {
        if (listenTime != null) {
            return listenTime.getRemain();
        }
        return 0;
    }

    public void giveDuration(long duration) {
        // Passes true where giveDailyDuration passes false; the value is in milliseconds.
        setListenDuration(true, duration);
    }

    //获取新用户首次赠送的时长
    public long getNewUserFirstGiveTime() {
        // -1 means no first grant was stored; a stored value is in minutes.
        return SPHelperTemp.getInstance().getLong("sp_key_give_tts_duration_new_user_first", -1L);
    }

    public long getNoAdTime() {
        return SPHelperTemp.getInstance().getLong("no_ad_time", 0L);
    }

    public long getVipRemainMillis() {
        // Server privilege seconds become milliseconds: 120 s gives 120000 ms. Otherwise the video
        // VIP remainder is used, else 0.
        if (vipPrivilege.isActive()) {
            return vipPrivilege.getRemainSeconds() * 1000L;
        } else if (videoVip.isActive()) {
            return videoVip.getRemainMillis();
        }
        return 0;
    }

    public long getListenAccumulated() {
        return listenTime != null ? listenTime.getValue() : 0L;
    }

    public void setListenDuration(boolean reserved1, long duration) {
        if (listenTime != null) {
            // Both flags end here; the boolean is passed on unchanged to listenTime.
            listenTime.setDuration(reserved1, duration);
        }
    }

    /** The player spent ms of the free listening time. */
    public void spendListenTime(long ms) {
        listenTime.spend(ms);
    }

    public void resetListenTime() {
        listenTime.resetTime();
    }

    public void updateListenTimeOnUi(boolean animate, int duration) {
        // Posted to the UI thread so background callers such as the response handler can update
        // listen time.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listenTime.updateOnUi(animate, duration);
            }
        });
    }

    public void release() {

    }

    /** The listening status reported with a listen tap: privileged, unlocked for free, or locked. */
    public String getStatusTag() {
        // Privilege is checked first, so a video VIP reports "vip"; "free" is left only for a user
        // whose listening is unlocked by timeCard alone.
        return isPrivilegedUser(false) ? "vip" : (isListenUnlocked(false) ? "free" : "locked");
    }
}
