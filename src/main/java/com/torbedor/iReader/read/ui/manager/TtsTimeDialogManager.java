/*
 * Builds and shows the dialogs for three cases: free listening time running out, a download
 * needing unlock, and daily time being given. It turns their buttons into video ads, ad walls,
 * membership pages and analytics events. Each show method stores position, tactic, book and reward
 * callback, builds a view for the dialog type, dismisses any dialog still showing and keeps the
 * new one in one field. Ad-wall checks reply through AdWallReplyCallback or AdWallStateCallback,
 * whose tasks write adWallBundle and eventStyle back here for click handlers and showVideoAd. A
 * static handler ticks the download button's countdown once a second.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.TtsPlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import control.TextSubscriber;
import control.TtsFreeDurationManager;

import java.util.Arrays;

import org.json.JSONObject;

public class TtsTimeDialogManager {
    /**
     * 时长用完弹窗
     */
    public static final String TIME_UP_DIALOG_TAG = "时长用尽弹窗";
    public static final String TIME_UP_VIP_GUIDE_TAG = "时长用尽仅VIP引导弹窗";
    /**
     * showDialogInternal builds views only for VIP, DOWNLOAD and AD_WALL, and showSimpleDialog
     * only for GIVE_DAILY.
     */
    public static final int DIALOG_TYPE_SIMPLE = 1;
    public static final int DIALOG_TYPE_VIP = 2;
    public static final int DIALOG_TYPE_DOWNLOAD = 3;
    public static final int DIALOG_TYPE_AD_WALL = 4;
    public static final int DIALOG_TYPE_GIVE_DAILY = 5;
    public static final int DIALOG_TYPE_ALT = 6;
    public static final int DIALOG_TYPE_ALT2 = 7;
    public static final int DIALOG_STYLE_DEFAULT = 1;
    public static final String GIVE_DAILY_TAG = "每日赠送时长弹窗";
    /**
     * The "what" code of countdown messages; the handler ignores every other message.
     */
    private static final int MSG_COUNTDOWN = 920047;
    /**
     * Static, so pending countdown ticks can outlive any one manager. The no-argument constructor
     * binds it to the looper of the thread that first loads this class. A dismiss listener
     * removes only the MSG_COUNTDOWN messages for its own button, so the next dialog keeps its ticks.
     */
    private static Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                TextView button = (TextView) msg.obj;
                if (button != null) {
                    int second = msg.arg1;
                    int count = msg.arg2;
                    // arg1 holds the seconds left before this tick and arg2 the chapter count. For
                    // example, arg1 3 shows "2秒后可观看" and posts 2; arg1 1 reaches 0 and turns the
                    // button clickable.
                    second = second - 1;
                    if (second > 0) {
                        updateCountdownButton(false, button, second);
                        // 继续定时任务
                        Message newMsg = Message.obtain();
                        newMsg.what = MSG_COUNTDOWN;
                        newMsg.arg1 = second;
                        newMsg.arg2 = count;
                        newMsg.obj = button;
                        // Each tick posts a fresh message one second later carrying the same
                        // button, so a dismiss listener can remove it by object.
                        countdownHandler.sendMessageDelayed(newMsg, 1000);
                    } else {
                        updateCountdownButton(true, button, count);
                        // Removes every pending countdown message, whichever button it carries.
                        countdownHandler.removeMessages(MSG_COUNTDOWN);
                    }
                }
            }
        }
    };
    /**
     * Set by showDialogInternal and read by the ad-wall tasks and click handlers for hasVideoAd
     * and showVideoAd.
     */
    String positionTag;
    String tacticPos;
    /**
     * The one dialog this manager shows; dismissDialog clears it even when dismiss throws.
     */
    private AlertDialog dialog;
    private boolean autoRewardEnabled;
    private String bookId;
    private Callback rewardCallback;
    /**
     * Chapters unlocked by a download video; setCacheCount and getCacheCount raise it to at least
     * 7.
     */
    private int cacheCount;
    /**
     * The current tip subscription; loadTipText replaces it, and the showDialogInternal dismiss
     * listener cancels it.
     */
    private TextSubscriber textSubscriber;
    /**
     * Position label sent with click events; createAdWallDialogView sets it to TIME_UP_DIALOG_TAG.
     */
    String timeUpPosition = "";
    /**
     * The latest ad-wall reply that showed the wall; while set, the VIP right button and the
     * AD_WALL ad-wall button start the wall with it.
     */
    Bundle adWallBundle;
    /**
     * These replacement settings are written by loadAdWallParams only when AD_FLOW_WALL ads show
     * and free params exist; otherwise they keep their earlier values.
     */
    String adWallBtnText = "";
    int adWallRewardCount = 0;
    boolean isReplaceAdWall;
    /**
     * 0 until AdWallStateTask sets 1 or 2; showVideoAd sends it with each video request.
     */
    int eventStyle;
    private String giveDialogBtnText;
    //听书时长解锁一次可增加的时长
    private int singleConvertDuration;

    public static void trackPopWindow(String event, String position) {
        trackClickEvent(event, position, "");
    }

    /**
     * Uses the current chapter's book and chapter ids when they match TtsPlayer's book id. When
     * there is no chapter, or the player has a book id of 0 or more that differs, the player's ids
     * are used; a negative player id keeps the chapter's ids. Any exception drops the event
     * silently.
     */
    public static void trackClickEvent(String event, String position, String buttonText) {
        try {
            JSONObject pmJson = new JSONObject();
            pmJson.put("position", position);
            ChapterBean chapter = TtsPlayerManager.getInstance().getCurrentChapter();
            int bid = TtsPlayer.getBookId();
            if (chapter == null || (bid >= 0 && !TextUtils.equals(String.valueOf(bid), chapter.getBookId()))) {
                pmJson.put("book_id", String.valueOf(bid));
                pmJson.put("cid", TtsPlayer.getChapterId());
            } else {
                pmJson.put("book_id", chapter.getBookId());
                pmJson.put("cid", chapter.getChapterId());
            }
            // An empty button text, as sent by trackPopWindow, leaves out the content field.
            if (!TextUtils.isEmpty(buttonText)) {
                pmJson.put("content", buttonText);
            }
            AdStatistics.track(event, pmJson);
        } catch (Exception e) {
            // 日志相关，忽略异常
        }
    }

    /**
     * A null task is ignored; any other is handed to PluginRely.runOnUiThread.
     */
    private void runOnUi(Runnable run) {
        if (run == null) {
            return;
        }
        PluginRely.runOnUiThread(run);
    }


    /**
     * Maps the type to a layout: VIP, DOWNLOAD and AD_WALL give their views. Any other type returns
     * null, and showDialogInternal then shows nothing.
     */
    private View createDialogView(Activity context, int dialogType, boolean needAutoTts, DialogClickListener clickListener, Bundle params) {
        if (dialogType == DIALOG_TYPE_VIP) {
            return createVipDialogView(context, needAutoTts, clickListener, params);
        } else if (dialogType == DIALOG_TYPE_DOWNLOAD) {
            return createDownloadDialogView(context, clickListener, params);
        } else if (dialogType == DIALOG_TYPE_AD_WALL) {
            return createAdWallDialogView(context, needAutoTts, clickListener, params);
        }
        return null;
    }


    private View createSimpleDialogView(Activity context, int dialogType, DialogData data, DialogClickListener clickListener) {
        View contentView = null;
        // Only GIVE_DAILY inflates a layout, so every other type returns null and showSimpleDialog
        // shows nothing.
        if (dialogType == DIALOG_TYPE_GIVE_DAILY) {
            contentView = View.inflate(context, R.layout.no_title_no_x_dialog, null);
        }
        if (contentView == null) {
            return null;
        }
        TextView content = contentView.findViewById(com.torbedor.ui.R.id.dialog_content);
        View rightBtn = contentView.findViewById(R.id.dialog_right_btn);
        View leftBtn = contentView.findViewById(R.id.dialog_left_btn);

        content.setText(data.text);
        // Each button dismisses the dialog before reporting BUTTON_RIGHT or BUTTON_LEFT to the
        // listener, if one is given.
        View.OnClickListener listener = view -> {
            if (rightBtn == view) {
                dismissDialog();
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_RIGHT);
                }
            } else if (leftBtn == view) {
                dismissDialog();
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_LEFT);
                }
            }
        };
        rightBtn.setOnClickListener(listener);
        leftBtn.setOnClickListener(listener);

        return contentView;
    }


    /**
     * Builds the VIP time-up view with close, membership on the left and a right button. The right
     * button's role (ad wall, video or hidden) is settled later by AdWallUpdateTask once the
     * ad-wall check replies.
     */
    private View createVipDialogView(Activity context, boolean needAutoTts, DialogClickListener clickListener, Bundle params) {
        View contentView = inflateBaseDialogView(context);
        if (contentView == null) {
            return null;
        }

        ImageView ivClose = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivClose, PluginRely.getEnableNight());
        TextView tvTitle = contentView.findViewById(R.id.Id_dialog_title_tv);
        TextView desc = contentView.findViewById(R.id.Id_dialog_content_tv);
        TextView buyVip = contentView.findViewById(R.id.Id_dialog_btn_left);
        TextView watchAd = contentView.findViewById(R.id.Id_dialog_btn_right);

        buyVip.setText("开会员");
        watchAd.setText("看视频");
        // The server-side title is used only when a play session with book info exists and the
        // free listening time reads zero.
        boolean noticeFromServer = (TtsPlayer.getCurrentPlayInfo() == null
                || TtsPlayer.getCurrentPlayInfo().bookInfo == null)
                ? false : TtsFreeDurationManager.getInstance().isListenTimeZero();

        Bundle freeParam = AdVideoManager.getFreeParams();
        tvTitle.setText(noticeFromServer ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);
        // The reply fills the right button and text later on the UI thread; until then they keep
        // the default texts set above.
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallReplyCallback(this, buyVip, watchAd, desc, freeParam));
        View.OnClickListener listener = v -> {
            if (ivClose == v) {
                dismissDialog();
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_CLOSE);
                }
            } else if (watchAd == v) {
                // Set only after an ad-wall reply showed the wall; otherwise the right button
                // means a video.
                if (adWallBundle != null) {
                    AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle == null) {
                                return;
                            }
                            // Only a reply carrying the reward flag clears the listening cache,
                            // and it does so on the UI thread.
                            boolean isGainReward = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                            if (!isGainReward) {
                                return;
                            }
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TtsFreeDurationManager.getInstance().clearListenCache();
                                }
                            });
                        }
                    });
                    trackTtsExpireClick("浏览资讯");
                    dismissDialog();
                } else {
                    dismissDialog();
                    // The video reply goes to the rewardCallback stored by showDialogInternal.
                    showVideoAd(positionTag, tacticPos, bookId, rewardCallback);
                    trackWindowEvent("click_window", "看视频解锁时长");
                    trackTtsExpireClick("看视频解锁时长");
                    dismissDialog();
                }
            } else if (buyVip == v) {
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "book_tts_expire");
                bundle.putBoolean("need_auto_tts", needAutoTts);
                // With auto TTS the third argument is -1; without it, 8468.
                TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, needAutoTts ? -1 : 8468, bundle);
                trackWindowEvent("click_window", "开通会员");
                trackTtsExpireClick("开通会员");
                dismissDialog();
            }
        };
        ivClose.setOnClickListener(listener);
        buyVip.setOnClickListener(listener);
        watchAd.setOnClickListener(listener);
        return contentView;
    }

    private View createDownloadDialogView(Activity context, DialogClickListener clickListener, Bundle data) {
        View contentView = inflateBaseDialogView(context);
        if (contentView == null) {
            return null;
        }

        ImageView iv_close = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(iv_close, PluginRely.getEnableNight());
        TextView tvTitle = contentView.findViewById(R.id.Id_dialog_title_tv);
        tvTitle.setText("下载说明");
        TextView desc = contentView.findViewById(R.id.Id_dialog_content_tv);
        TextView buyVip = contentView.findViewById(R.id.Id_dialog_btn_left);
        TextView watchAd = contentView.findViewById(R.id.Id_dialog_btn_right);
        buyVip.setText("开会员");
        watchAd.setText("看视频");
        View.OnClickListener onClickListener = v -> {
            if (iv_close == v) {
                dismissDialog();
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_CLOSE);
                }
            } else if (watchAd == v) {
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_RIGHT);
                }
                showVideoAd(positionTag, tacticPos, bookId, rewardCallback);
                dismissDialog();
            } else if (buyVip == v) {
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "book_download");
                TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, -1, bundle);
                dismissDialog();
            }
        };
        iv_close.setOnClickListener(onClickListener);
        watchAd.setOnClickListener(onClickListener);
        buyVip.setOnClickListener(onClickListener);

        // With a video available, both buttons show and the right one may count down; without it,
        // only a centred membership button shows.
        boolean hasAd = hasVideoAd(positionTag, tacticPos);
        if (hasAd) {
            //看视频入口曝光
            ADEvent.adEvent2VideoEntrance(tacticPos);
            watchAd.setVisibility(View.VISIBLE);
            buyVip.setVisibility(View.VISIBLE);
            buyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setButtonMargin(buyVip, 0, 0);
            // Read from the video params; a value under 7 becomes 7 before it fills the content
            // text.
            setCacheCount(data.getInt("param_get_down_chap_num"));
            desc.setText(String.format(APP.getString(R.string.dialog_content_cache), cacheCount));
            int watchInterval = data.getInt("param_get_watch_interval");
            if (watchInterval <= 0) {
                watchInterval = 1;
            }
            long intervalMillis = watchInterval * 1000 * 60;
            int second = 0;
            // An interval of 0 or less counts as 1 minute. For example, a 2-minute interval
            // watched 30 s ago gives (120000 - 30000) / 1000 = 90 seconds of countdown. No earlier
            // watch (time 0) or an interval already passed enables the button at once, and second
            // is assigned only when a watch time exists.
            if (APP.mWatchVIDEODownLoadTime == 0 || (second = (int) ((intervalMillis - (System.currentTimeMillis() - APP.mWatchVIDEODownLoadTime)) / 1000)) <= 0) {
                updateCountdownButton(true, watchAd, cacheCount);
            } else {
                updateCountdownButton(false, watchAd, second);
                Message msg = Message.obtain();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = second;
                msg.arg2 = cacheCount;
                msg.obj = watchAd;
                // The first tick fires after one second; the handler then reschedules itself until
                // the count reaches zero.
                countdownHandler.sendMessageDelayed(msg, 1000);
            }
        } else {
            buyVip.setVisibility(View.VISIBLE);
            // With a single button, 30dp on each side centres it.
            setButtonMargin(buyVip, Util.dipToPixel2(30), Util.dipToPixel2(30));
            buyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            watchAd.setVisibility(View.GONE);
            desc.setText("开会员下载全本");
        }
        return contentView;
    }

    /**
     * Builds the time-up view with three offer buttons, a tip and a title; AdWallStateTask later
     * decides which buttons show and what they say.
     */
    private View createAdWallDialogView(Activity context, boolean needOpenAutoTts, DialogClickListener clickListener, Bundle params) {
        View contentView = View.inflate(context, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout layoutRoot = contentView.findViewById(R.id.Id_dialog_content_root);
        layoutRoot.setCorners(Util.dipToPixel4(12), 15);
        layoutRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView ivClose = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivClose, PluginRely.getEnableNight());
        TextView title = contentView.findViewById(R.id.Id_dialog_title_tv);
        TextView content = contentView.findViewById(R.id.Id_dialog_content_tv);
        TextView contentTip = contentView.findViewById(R.id.Id_dialog_content_tip);
        TextView watchAdWall = contentView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        TextView watchAd = contentView.findViewById(R.id.Id_dialog_btn_watch_ad);
        TextView buyVip = contentView.findViewById(R.id.Id_dialog_btn_buy_vip);

        Bundle freeParam = AdVideoManager.getFreeParams();
        // Set before the ad-wall check so AdWallStateTask and the click events log under this
        // position.
        timeUpPosition = TIME_UP_DIALOG_TAG;
        // Replacement settings must be loaded before the check starts, since AdWallStateTask reads
        // isReplaceAdWall when the reply arrives.
        loadAdWallParams(freeParam);
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallStateCallback(this, freeParam, title, content, contentTip, watchAdWall, watchAd, buyVip));
        View.OnClickListener listener = v -> {
            if (ivClose == v) {
                trackClickEvent("click_window", timeUpPosition, "关闭");
                dismissDialog();
                if (clickListener != null) {
                    clickListener.onClick(DialogClickListener.BUTTON_CLOSE);
                }
            } else if (watchAd == v) {
                trackClickEvent("click_window", timeUpPosition, watchAd.getText().toString());
                dismissDialog();
                // With the replacement flag set, this button opens the replacement wall. Otherwise
                // it plays a video whose successful result stores the watch time before the reply
                // goes to rewardCallback.
                if (isReplaceAdWall) {
                    showAdWall();
                } else {
                    showVideoAd(positionTag, tacticPos, bookId, (bundle, objects) -> {
                        if (AdVideoManager.isValidReply(bundle) && bundle.getBoolean("reward_video_result")) {
                            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time",
                                    Util.getServerTimeOrPhoneTime());
                        }
                        if (rewardCallback != null) {
                            rewardCallback.onReply(bundle, objects);
                        }
                    });
                }
                trackWindowEvent("click_window", "看视频解锁时长");
                trackTtsExpireClick("看视频解锁时长");
                dismissDialog();
            } else if (watchAdWall == v) {
                trackClickEvent("click_window", timeUpPosition, watchAdWall.getText().toString());

                // With no stored reply the click is only logged and the dialog stays open.
                if (adWallBundle != null) {
                    AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                        @Override
                        public void onReply(Bundle bundle, Object... objects) {
                            if (bundle == null) {
                                return;
                            }
                            boolean isGainReward = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                            if (!isGainReward) {
                                return;
                            }
                            PluginRely.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TtsFreeDurationManager.getInstance().clearListenCache();
                                }
                            });

                        }
                    });
                    trackTtsExpireClick("浏览资讯");
                    dismissDialog();
                }
            } else if (buyVip == v) {
                trackClickEvent("click_window", timeUpPosition, buyVip.getText().toString());
                Bundle bundle = new Bundle();
                bundle.putString("event_source_detail", "book_tts_expire");
                bundle.putBoolean("need_auto_tts", needOpenAutoTts);
                TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, needOpenAutoTts ? -1 : 8468, bundle);
                trackWindowEvent("click_window", "开通会员");
                trackTtsExpireClick("开通会员");
                dismissDialog();
            }
        };
        ivClose.setOnClickListener(listener);
        watchAdWall.setOnClickListener(listener);
        watchAd.setOnClickListener(listener);
        buyVip.setOnClickListener(listener);
        return contentView;
    }

    private View createGiveDailyDialogView(Activity context) {
        // Must run first: it sets singleConvertDuration and giveDialogBtnText, which the button
        // text and click use below.
        prepareGiveDialogText();
        View contentView = View.inflate(context, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout layoutRoot = contentView.findViewById(R.id.Id_dialog_content_root);
        layoutRoot.setCorners(Util.dipToPixel4(12), 15);
        layoutRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView ivClose = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(ivClose, PluginRely.getEnableNight());
        TextView giveTimeNum = contentView.findViewById(R.id.Id_dialog_give_time_num);
        TextView buttonView = contentView.findViewById(R.id.dialog_ok_btn);
        TextView contentTip = contentView.findViewById(R.id.Id_dialog_tip);

        Bundle freeParam = AdVideoManager.getFreeParams();
        // Without free params the gift shows 0 minutes.
        int giveTime = freeParam != null ? freeParam.getInt("param_tts_video_single_day_gift_time", 0) : 0;

        loadAdWallParams(freeParam);

        giveTimeNum.setText(String.valueOf(giveTime));
        contentTip.setText(String.format("温馨提示：明日听书必得%d分钟赠送时长",giveTime));
        // Replacement mode logs the wall entrance and shows the configured wall text; the button
        // click then opens showAdWall.
        if (isReplaceAdWall) {
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);
            buttonView.setText(adWallBtnText);
        } else {
            buttonView.setText(giveDialogBtnText);
        }

        View.OnClickListener clickListener = v -> {
            if (ivClose == v) {
                trackClickEvent("click_window", GIVE_DAILY_TAG, "关闭");
                dismissDialog();
            } else if (buttonView == v) {
                if (isReplaceAdWall) {
                    showAdWall();
                } else {
                    // With no positive duration the button carries the fallback text and only logs
                    // and closes the dialog.
                    if (singleConvertDuration > 0) {
                        if (PluginRely.isDebuggable()) {
                            LOG.APM_D("TTS_免费时长", "点击每日弹窗 按钮去看激励视频：" + singleConvertDuration);
                        }
                        //看视频领取赠送时长
                        AdVideoManager.showRewardVideo(
                                "VIDEOFREE",
                                "VIDEO_LISTEN_UNLOCK",
                                "VIDEODAILYTIME",
                                100,
                                ((bundle, objects) -> {
                                    if (PluginRely.isDebuggable()) {
                                        LOG.APM_D("TTS_免费时长", "点击每日弹窗看激励视频结果：" + Arrays.toString(objects));
                                    }
                                    // Only a valid reply with a positive result stores the watch
                                    // time, adds singleConvertDuration minutes and shows a toast.
                                    if (AdVideoManager.isValidReply(bundle) && bundle.getBoolean("reward_video_result")) {
                                        SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time",
                                                Util.getServerTimeOrPhoneTime());
                                        TtsFreeDurationManager.getInstance().updateListenTimeOnUi(true, singleConvertDuration);
                                        PluginRely.zyShowToast("观看成功，成功兑换" + singleConvertDuration + "分钟听书时长，继续收听精彩内容吧～～");
                                    }
                                }));
                    }
                }
                trackClickEvent("click_window", GIVE_DAILY_TAG, buttonView.getText().toString());
                dismissDialog();
            }
        };
        ivClose.setOnClickListener(clickListener);
        buttonView.setOnClickListener(clickListener);
        // The content and video entrance events are logged when the view is built, before the
        // dialog shows.
        trackClickEvent("get_window_content", GIVE_DAILY_TAG, buttonView.getText().toString());
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return contentView;
    }

    public static boolean hasVideoAdFor(String positionTag) {
        // An empty tactic makes hasVideoAd take the type from the position alone.
        return hasVideoAd(positionTag, "");
    }

    /**
     * 是否有看激励视频入口
     *
     * @param positionTag 广告位置
     * @param tacticPos   策略位置
     * @return 是否有入口
     */
    public static boolean hasVideoAd(String positionTag, String tacticPos) {
        // The type comes from the tactic when it is non-empty, else from the position.
        int type = TextUtils.isEmpty(tacticPos)
                ? getType(positionTag) : getType(tacticPos);
        return AdVideoManager.hasVideo(
                positionTag,
                tacticPos,
                type);
    }

    /**
     * Works only when AD_FLOW_WALL ads show. It then reads the replacement settings, if free
     * params exist, and asks the proxy to preload the wall. Otherwise nothing changes and the
     * fields keep earlier values.
     */
    private void loadAdWallParams(Bundle freeParam) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (AdUtil.isShowAd(proxy, "AD_FLOW_WALL")) {
            if (freeParam != null) {
                //是否替换广告墙功能
                isReplaceAdWall = freeParam.getBoolean("param_tts_video_is_replace_ad_wall_3");
                //按钮文案
                adWallBtnText = freeParam.getString("param_tts_video_btn_text_ad_wall_3");
                adWallRewardCount = freeParam.getInt("param_tts_video_reward_count_ad_wall_3");
            }
            Bundle bundle = new Bundle();
            if (proxy != null) {
                bundle.putString("transact_command", "command_ad_wall3_preload");
                proxy.transact(bundle, null);
            }
        }
    }

    /**
     * Shared layout of the VIP and DOWNLOAD dialogs: close icon, title, content, two buttons and
     * the left-button tip used by showDialogInternal.
     */
    private View inflateBaseDialogView(Activity context) {
        View contentView = View.inflate(context, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout layoutRoot = contentView.findViewById(R.id.Id_dialog_content_root);
        layoutRoot.setCorners(Util.dipToPixel4(12), 15);
        layoutRoot.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);
        return contentView;
    }

    /**
     * 更新看视频按钮倒计时状态
     *
     * @param click   是否可点击
     * @param view    按钮
     * @param seconds 剩余秒数
     */
    private static void updateCountdownButton(boolean click, TextView view, int seconds) {
        if (click) {
            String text = AdUtil.isCSJEcommerce() ? "逛一逛" : "看视频";
            view.setClickable(true);
            view.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            view.setTextColor(0xFF222222);
            view.setText(text);
        } else {
            view.setClickable(false);
            view.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            view.setTextColor(0x4D333333);
            view.setText(seconds + "秒后可观看");
        }
    }

    /**
     * Cancels any earlier subscription so only the latest tip view gets text; empty info leaves
     * the tip invisible.
     */
    private void loadTipText(TextView tv) {
        if (textSubscriber != null) {
            textSubscriber.cancel();
        }
        textSubscriber = new TextSubscriber();
        textSubscriber.subscribe((info) -> {
            if (!TextUtils.isEmpty(info)) {
                tv.setText(info);
                tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A positive duration in the params sets both fields. If the text is still empty or the
     * duration is not positive, the fallback "开心收下" is used. Values from an earlier call survive
     * when the params lack a duration.
     */
    private void prepareGiveDialogText() {
        Bundle freeParam = AdVideoManager.getFreeParams();
        if (freeParam != null) {
            int duration = freeParam.getInt("param_tts_video_single_convert_duration");
            if (duration > 0) {
                singleConvertDuration = duration;
                giveDialogBtnText = "看视频再加" + duration + "分钟";
            }
        }
        if (TextUtils.isEmpty(giveDialogBtnText) || singleConvertDuration <= 0) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D("TTS_免费时长", "setGiveDialogData: 获取入口文案为空");
            }
            giveDialogBtnText = "开心收下";
        }
    }

    /**
     * Two tags map to 100 and every other value, null included, to 20; the result is the type for
     * AdVideoManager.hasVideo and the fee unit in getVideoText.
     */
    private static int getType(String data) {
        if ("VIDEOVIPEXPIRE".equals(data)
                || "VIDEOTINGFREE".equals(data)) {
            return 100;
        }
        return 20;
    }

    /**
     * The cast expects the view to sit in a ConstraintLayout; setting the params again makes the
     * view take the new margins.
     */
    final void setButtonMargin(TextView textView, int leftMargin, int rightMargin) {
        if (textView == null) {
            return;
        }
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        if (params != null && params instanceof ViewGroup.LayoutParams) {
            ConstraintLayout.LayoutParams ps = (ConstraintLayout.LayoutParams) params;
            ps.leftMargin = leftMargin;
            ps.rightMargin = rightMargin;
            textView.setLayoutParams(params);
        }
    }

    /**
     * Colours only the second part; for example, ("免费解锁", "10分钟") gives "免费解锁10分钟" with characters
     * 4 to 8 coloured.
     */
    final static SpannableString highlightText(String preText, String highlightText) {
        String text = preText + highlightText;
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF900D);
        spannableString.setSpan(colorSpan, preText.length(), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Colours the minute number, which sits just before the closing six characters "分钟听书时长". For
     * example, minute 15 puts it at start = length - 2 - 6, end = start + 2. A minute of 0 or less
     * appends no number.
     */
    private static CharSequence buildTimeUpSpannable(String adPosition, long minute) {
        StringBuilder sb = new StringBuilder();
        if (minute > 0) {
            sb.append(minute);
        }

        String text = "免费时长已用完，可开通会员无限畅听或" + adPosition + "增加" + sb + "分钟听书时长";
        int start = text.length() - sb.length() - 6;
        int end = start + sb.length();
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D));
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Exceptions from dismiss are swallowed and the field is always cleared, so later isShowing
     * checks see no dialog.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // 忽略异常
        } finally {
            dialog = null;
        }
    }

    /**
     * A null or empty button name sends the event without a button field, as the popup call in
     * showDialogInternal does.
     */
    private void trackWindowEvent(String eventName, String buttonName) {
        try {
            JSONObject pmJson = new JSONObject();
            pmJson.put("block", "Window");
            pmJson.put("position", "时长解锁弹框");
            pmJson.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            pmJson.put("content", "听书业务");
            if (!TextUtils.isEmpty(buttonName)) {
                pmJson.put("button", buttonName);
            }
            AdStatistics.track(eventName, pmJson);
        } catch (Exception e) {
            // 数据埋点，忽略异常
        }
    }

    public int getCacheCount() {
        if (cacheCount < 7) {
            cacheCount = 7;
        }
        return cacheCount;
    }

    /**
     * Returns an empty string when there is no proxy or no result; otherwise it returns the
     * result's text, which may be null.
     */
    public String getVideoText(String positionTag, String tacticPos) {
        String text = "";
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", positionTag);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putString("param_video", "param_get_text");
            bundle.putInt("param_fee_unit", TtsTimeDialogManager.getType(positionTag));
            Bundle result = proxy.transact(bundle, null);
            if (result != null) {
                text = result.getString("param_get_text");
            }
        }
        return text;
    }

    public boolean isAutoRewardEnabled() {
        return autoRewardEnabled;
    }

    /**
     * True when a dialog is showing and either the position or the tactic matches the stored one;
     * any exception, such as from a null argument, gives false.
     */
    public boolean isDialogShowingFor(String positionTag, String tacticPos) {
        try {
            if (dialog != null && dialog.isShowing()) {
                if (positionTag.equals(this.positionTag) || tacticPos.equals(this.tacticPos)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        return false;
    }

    public void trackTtsExpireClick(String buttonName) {
        try {
            JSONObject pmJson = new JSONObject();
            pmJson.put("block", "Window");
            pmJson.put("position", "TTS时长到期弹窗");
            pmJson.put("content", "TTS时长到期弹窗");
            pmJson.put("button", buttonName);
            AdStatistics.track("click_window", pmJson);
        } catch (Exception e) {
            // 数据埋点，忽略异常
        }
    }

    public void trackTtsExpirePopup() {
        try {
            JSONObject pmJson = new JSONObject();
            pmJson.put("block", "Window");
            pmJson.put("position", "TTS时长到期弹窗");
            pmJson.put("content", "TTS时长到期弹窗");
            AdStatistics.track("popup_Window", pmJson);
        } catch (Exception e) {
            // 数据埋点，忽略异常
        }
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
        if (cacheCount < 7) {
            this.cacheCount = 7;
        }
    }

    public void setAutoRewardEnabled(boolean autoRewardEnabled) {
        this.autoRewardEnabled = autoRewardEnabled;
    }

    /**
     * Does nothing without a proxy; the proxy delivers the video's reply to rewardCallback, and
     * the current eventStyle goes along with the request.
     */
    public void showVideoAd(String positionTag, String tacticPos, String bookId, Callback rewardCallback) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", positionTag);
            bundle.putString("param_video_tactic_pos", tacticPos);
            bundle.putString("param_video_bookid", bookId);
            bundle.putInt("param_ad_wall_event_style1", eventStyle);
            proxy.transact(bundle, rewardCallback);
        }
    }

    public void showSimpleDialog(Activity context, int style, DialogData data, DialogClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        // style is used as the dialog type, so only DIALOG_TYPE_GIVE_DAILY produces a view.
        View dialogView = createSimpleDialogView(context, style, data, clickListener);
        if (dialogView == null) {
            return;
        }
        builder.setView(dialogView);
        // A dialog still showing is dismissed before the field is replaced, so this manager keeps
        // one dialog on screen.
        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }
        dialog = builder.create();
        // The global flag is set after show and cleared when any dismissal happens.
        dialog.setOnDismissListener(dialog -> {
            GlobalFieldRely.isShowingGlobalDialog = false;
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 80% of the display; for example, 1080 px gives 864.
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(params);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * 免费听书时长赠送
     *
     * @param context
     */
    public void showGiveDailyDialog(Activity context, Runnable runnable) {
        LOG.APM_D("TTS_免费时长", "调用 showGiveDailyTTSTimeDialog");
        // runnable is posted to the UI thread only when nothing is shown; after a successful show
        // it is not used.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            runOnUi(runnable);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            AdStatistics.trackTtsDay(AdStatistics.KEY_TTS_GIVE_DAILY, "每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View dialogView = createGiveDailyDialogView(context);
        if (dialogView == null) {
            runOnUi(runnable);
            LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: dialogView == null ");
            AdStatistics.trackTtsDay(AdStatistics.KEY_TTS_GIVE_DAILY, "每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }
        builder.setView(dialogView);

        if (dialog != null && dialog.isShowing()) {
            dismissDialog();
        }

        dialog = builder.create();
        dialog.setOnDismissListener(dialog -> {
            GlobalFieldRely.isShowingGlobalDialog = false;
        });
        dialog.setCanceledOnTouchOutside(false);
        // The key listener consumes only the back key, so back does not close the dialog and other
        // keys behave as usual.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.show();
        LOG.APM_D("TTS_免费时长", "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        AdStatistics.trackTtsDay(AdStatistics.KEY_TTS_GIVE_DAILY, "展示");
        trackPopWindow("pop_window", GIVE_DAILY_TAG);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
        dialog.getWindow().setAttributes(params);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public void showDialogWithListener(int targetDuration, String positionTag, String tacticPos, Activity context, String bookId, Callback callback, int dialogStyle, DialogInterface.OnDismissListener onDismissListener) {
        showDialogInternal(targetDuration, false, positionTag, tacticPos, context, bookId, callback, dialogStyle, onDismissListener, null);
    }

    public void showDialogWithClick(Activity context, int targetDuration, String positionTag, String tacticPos, String bookId, int dialogType, DialogClickListener clickListener, Callback callback) {
        showDialogInternal(targetDuration, false, positionTag, tacticPos, context, bookId, callback, dialogType, null, clickListener);
    }

    public void showDialogWithCallback(String positionTag, String tacticPos, Activity context, String bookId, Callback callback, int dialogType, boolean needOpenAutoTts, DialogClickListener clickListener) {
        // targetDuration 0 is passed on to getVideoParams.
        showDialogInternal(0, needOpenAutoTts, positionTag, tacticPos, context, bookId, callback, dialogType, null, clickListener);
    }

    private void showDialogInternal(int targetDuration, boolean needOpenAutoTts, String positionTag, String tacticPos, Activity context, String bookId, Callback callback, int dialogType, DialogInterface.OnDismissListener onDismissListener, DialogClickListener clickListener) {
        // Nothing is shown while the top cover fragment is AdWall3Fragment.
        if (context instanceof ActivityBase) {
            ActivityBase activityBase = (ActivityBase) context;
            CoverFragmentManager manager = activityBase.getCoverFragmentManager();
            if (manager != null) {
                BaseFragment fragment = manager.getTopFragment();
                if (fragment != null && fragment.getClassScreenName().equals("AdWall3Fragment")) {
                    return;
                }
            }
        }
        try {
            // Stored before the view is built, because the view builders, the ad-wall tasks and
            // the click handlers read these fields.
            this.positionTag = positionTag;
            this.tacticPos = tacticPos;
            this.bookId = bookId;
            this.rewardCallback = callback;
            AlertDialog.Builder builderOpenVip;
            builderOpenVip = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
            // A type other than VIP, DOWNLOAD or AD_WALL yields null, and the method returns
            // without touching the current dialog.
            View dialogView = createDialogView(context, dialogType, needOpenAutoTts, clickListener, AdVideoManager.getVideoParams(positionTag, tacticPos, targetDuration));
            if (dialogView == null) {
                return;
            }
            builderOpenVip.setView(dialogView);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dismissDialog();
                }
            }
            dialog = builderOpenVip.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Only the AD_WALL dialog tells the TXT reader that the time-up dialog has closed.
                    if (DIALOG_TYPE_AD_WALL == dialogType && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) APP.getCurrActivity()).onTtsTimeUpDialogDismiss();
                    }
                    countdownHandler.removeMessages(MSG_COUNTDOWN, dialogView.findViewById(R.id.Id_dialog_btn_right));
                    GlobalFieldRely.isShowingGlobalDialog = false;
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialogInterface);
                    }
                    // The tip subscription ends with its dialog, so a late reply cannot write into
                    // a closed view.
                    if (textSubscriber != null) {
                        textSubscriber.cancel();
                        textSubscriber = null;
                    }
                }
            });
            // VIP and AD_WALL dialogs ignore outside touches and the back key, and they log their
            // popup.
            if (dialogType == DIALOG_TYPE_VIP || dialogType == DIALOG_TYPE_AD_WALL) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
                this.trackTtsExpirePopup();
                trackWindowEvent("popup_Window", null);
            } else {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.show();
            // The VIP and DOWNLOAD views come from the base layout, which holds the tip. It
            // stays invisible until loadTipText gets a non-empty text.
            if (dialogType == DIALOG_TYPE_VIP || dialogType == DIALOG_TYPE_DOWNLOAD) {
                TextView btnTip = dialogView.findViewById(R.id.Id_dialog_btn_left_tip);
                btnTip.setVisibility(View.INVISIBLE);
                float pixels = Util.dipToPixel2(11);
                btnTip.setBackground(Util.getShapeRoundBg(pixels, pixels, pixels, 0, 0xFFFF900D));
                loadTipText(btnTip);
            }
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) (DeviceInfor.DisplayWidth() * 0.8f);
            dialog.getWindow().setAttributes(params);
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            // Any failure while building or showing is logged and swallowed; the fields stored
            // above keep their new values.
            LOG.e(e);
        }
    }

    private void showAdWall() {
        // Without a network connection a toast is shown and the wall is not started.
        if (NetworkUtil.isNetInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        // With a proxy, the replacement wall is started with bottom animations and the unlock
        // scene; without one, nothing happens.
        if (proxy != null) {
            //广告墙默认参数
            bundle.putBoolean("inBottomAnim", true);
            bundle.putBoolean("outBottomAnim", true);
            bundle.putString("scene", "听书时长解锁");
            bundle.putString("show_position", "AD_FLOW_WALL");
            bundle.putString("transact_command", "command_start_ad_wall3");
            proxy.transact(bundle, null);
        }
    }

    /**
     * Button codes reported by the simple, VIP, download and AD_WALL dialogs to their click
     * listener.
     */
    public interface DialogClickListener {
        public static final int BUTTON_LEFT = 1;
        public static final int BUTTON_RIGHT = 2;
        public static final int BUTTON_CLOSE = 3;

        void onClick(int buttonType);
    }

    public static class DialogData {
        /**
         * Text shown as the content of the simple dialog.
         */
        public String text;
    }

}
