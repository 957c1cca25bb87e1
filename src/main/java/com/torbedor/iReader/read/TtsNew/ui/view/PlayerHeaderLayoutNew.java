/*
 * Builds, in code, the header of the text-to-speech player: a cover, a scrolling chapter title,
 * the book name, an add-to-shelf button and a card that shows the remaining listening time, a gift
 * bubble and a two-button unlock row (membership on the left, video or ad wall on the right). The
 * constructor first reads the video strategy bundle through refreshUnlockTexts and only then
 * builds the views, so the buttons start with the right labels. The host then calls
 * setOnUnlockClickListener and bindVoicePlay, which fills the texts, toggles the time card and
 * starts the unlock countdown. Shared fields such as timeUnlocked, remainLabel, unlockHint,
 * replaceAdWall3, adWallShown and adWallAvailable decide the right button's text, its gray state
 * and where a click goes. A weakly referenced countdown timer and the asynchronous ad wall query
 * both write these fields and then redraw the right button and the dialog's watch button.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;

import control.TtsFreeDurationManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class PlayerHeaderLayoutNew extends ConstraintLayout {


    /**
     * Fallback labels: refreshUnlockTexts puts them back whenever the strategy gives an empty
     * label or the literal text "null".
     */
    private final String vipAdText = "开会员免广告";
    private final String videoAdText = "看视频得时长";
    /**
     * The cover is a fixed 52dp square, converted to pixels once when the class loads.
     */
    private static final int COVER_WIDTH = Util.dipToPixel2(52);
    private static final int COVER_HEIGHT = Util.dipToPixel2(52);
    /**
     * The 12dp gap serves several purposes: the margin around the title column, the size of the
     * unlock arrow icons, the top margins inside the card and the height of the spacer below the
     * card.
     */
    int gapSize = Util.dipToPixel2(12);
    int popPaddingH = Util.dipToPixel2(8);
    int popPaddingV = Util.dipToPixel2(3);
    /**
     * A 1dp downward shift shared by the arrow icons and the short divider in the unlock row.
     */
    int arrowOffset = Util.dipToPixel2(1);
    public BookCornersView coverView;
    public TextView titleView;
    public TextView subtitleView;
    public ListenStatusView listenStatusView;
    private TextView addShelfView;
    private LinearLayout titleContainer;
    private Group timeGroup;
    private TextView remainTimeView;
    private LinearLayout unlockContainer;
    private TextView vipUnlockText;
    private TextView videoUnlockText;
    private TextView bonusPopView;
    /**
     * These labels are read by initViews when the buttons are built, so refreshUnlockTexts must
     * fill them before that.
     */
    private String vipButtonLabel = vipAdText;
    private String videoButtonLabel = videoAdText;
    /**
     * Text for the right button while it is locked. Timer ticks overwrite it with the countdown,
     * and onFinish resets it to videoButtonLabel.
     */
    private String remainLabel = videoAdText;
    /**
     * Stays true until startCountDown finds that the interval since the last video has not passed,
     * or that no strategy exists.
     */
    private boolean timeUnlocked = true;
    /**
     * Text for the dialog's watch button while it is locked. When it is empty, updateWatchButton
     * falls back to getWatchVideoUnlockText.
     */
    private String unlockHint;
    /**
     * startCountDown cancels the old timer before it creates a new one, so only one timer drives
     * the labels at a time.
     */
    private CountDownTimer unlockTimer;
    /**
     * The host's listener. handleUnlockClick calls it with videoUnlockText as the view, so the
     * host sees a right-button click.
     */
    private View.OnClickListener unlockClickListener;

    /**
     * Values for the "button" field of the click and exposure tracking events below.
     */
    private static final String AD_BUTTON = "看广告按钮";
    private static final String VIDEO_BUTTON = "激励视频按钮";
    private static final String NEWS_BUTTON = "看资讯按钮";
    private static final String VIP_BUTTON = "会员按钮";


    //===========================================
    // 激励广告墙
    //===========================================
    private String adWall3ButtonText = ""; // 激励广告墙 3.0
    private boolean adWall3Preloaded = false; // 激励广告 3.0 是否预加载
    /**
     * Right-button text chosen by requestAdWallUnlock: a reward-minutes text for the video style
     * or a news text for the ad wall style.
     */
    private String adWallButtonText = "";
    /**
     * The last reply from the ad wall query in which the wall was shown. It is kept when later
     * replies are not shown, and startAdWall needs it to be non-null.
     */
    private Bundle adWallBundle;
    /**
     * Minutes granted per video, taken from the strategy. It stays 0 until a positive value is
     * read, and any later value replaces it.
     */
    private int adWallMinutes;
    /**
     * When true, the right button and the dialog link launch ad wall 3.0 instead of any other
     * path.
     */
    private boolean replaceAdWall3;
    private AlertDialog adWallDialog; // 广告墙提示弹框
    private int adWallStyle; // 广告墙类型
    private boolean adWallShown = false; // 广告墙是否显示
    private boolean adWallAvailable = false; // 是否可走激励视频


    /**
     * All constructors funnel into the three-argument one.
     */
    public PlayerHeaderLayoutNew(Context context) {
        this(context, null);
    }

    /**
     * Reads the video strategy. When the AD_FLOW_WALL placement may show, it takes the ad wall 3.0
     * flag and label and preloads the wall once. Otherwise it takes the per-video minutes, so a
     * value of 15 sets adWallMinutes to 15 and builds a "15 minutes" video label. When no bundle
     * exists, the labels keep their earlier values. In both cases the final checks swap empty or
     * "null" labels for the fallbacks. For example, a bundle without the ad wall 3 text key makes
     * getString return null, and the video label falls back to videoAdText.
     */
    private void refreshUnlockTexts() {

        // 广告墙文案
        Bundle videoBundle = getAdVideoBundle();
        if (videoBundle != null) {

            AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
            if (AdUtil.isShowAd(adProxy, "AD_FLOW_WALL")) {

                // 走广告墙
                replaceAdWall3 = videoBundle.getBoolean("param_tts_video_is_replace_ad_wall_3");
                adWall3ButtonText = videoBundle.getString("param_tts_video_btn_text_ad_wall_3");
                // The video label is replaced even when the bundle lacks the key; the null check
                // at the end of this method then restores the fallback.
                videoButtonLabel = adWall3ButtonText;

                // 预加载广告墙3.0
                if (!adWall3Preloaded) {

                    // The flag is set before the proxy check, so a missing proxy means the preload
                    // is never retried on later refreshes from updateTimeVisibility.
                    adWall3Preloaded = true;
                    Bundle bundle = new Bundle();
                    if (adProxy != null) {
                        bundle.putString("transact_command", "command_ad_wall3_preload");
                        adProxy.transact(bundle, null);
                    }
                }

            } else {

                // 取视频配置更新解锁条文案
                int singleDuration = videoBundle.getInt("param_tts_video_single_convert_duration");
                // Zero or negative durations leave the previous minutes and label in place.
                if (singleDuration > 0) {
                    adWallMinutes = singleDuration;
                    videoButtonLabel = "看视频再加" + singleDuration + "分钟";
                }
            }
            // The membership label changes only when a strategy bundle exists.
            vipButtonLabel = "会员解锁无限时长";
        }
        if (TextUtils.isEmpty(vipButtonLabel) || "null".equalsIgnoreCase(vipButtonLabel)) {
            vipButtonLabel = vipAdText;
        }
        if (TextUtils.isEmpty(videoButtonLabel) || "null".equalsIgnoreCase(videoButtonLabel)) {
            videoButtonLabel = videoAdText;
        }
    }

    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: initViews copies vipButtonLabel and videoButtonLabel into the new
     * TextViews, so those labels must be resolved first.
     */
    public PlayerHeaderLayoutNew(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshUnlockTexts();
        initViews(context);

    }

    /**
     * 关闭广告墙弹框
     */
    private void dismissDialog() {
        // Any exception from dismiss is dropped, and the finally block always clears the
        // reference, so the next showAdWallDialog builds a fresh dialog.
        try {
            if (adWallDialog != null && adWallDialog.isShowing()) {
                adWallDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            adWallDialog = null;
        }

    }

    /**
     * 创建广告墙弹框视图
     */
    private View createAdWallDialogView() {


//      获取布局的根视图
        View view = View.inflate(getContext(), R.layout.dialog_video_ad_wall, null);

        NightShadowLinearLayout root = view.findViewById(R.id.Id_dialog_content_root);
        int dipToPixel4 = Util.dipToPixel4(12f);
        root.setCorners(dipToPixel4, 15);
        root.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

//        关闭按钮
        ImageView closeButton = view.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(closeButton, PluginRely.getEnableNight());

        TextView tv_title = view.findViewById(R.id.Id_dialog_title_tv);

        TextView tv_content = view.findViewById(R.id.Id_dialog_content_tv);
        TextView tv_tip = view.findViewById(R.id.Id_dialog_content_tip);
        TextView watch_ad_wall = view.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        // The field is reassigned each time a dialog view is built; only the newest dialog's
        // button is refreshed afterwards.
        watchAdButton = view.findViewById(R.id.Id_dialog_btn_watch_ad);

        // 取广告墙奖励时长与视频时长的较大值
        int videoWallMinute = AdUtil.getAdWallRewardCount(this.adWallBundle);
        // The larger of the two rewards is advertised. For example, a wall reward of 20 and video
        // minutes of 15 gives 20.
        int finalDialogBtnReadCount = Math.max(videoWallMinute, adWallMinutes);

        tv_title.setText("看一段广告，领取更多听书时长");

        // 根据 finalDialogBtnReadCount 的值设置文字
        tv_content.setText(highlightSuffix("免费解锁", finalDialogBtnReadCount + "分钟"));

        watch_ad_wall.setText("看资讯解锁" + videoWallMinute + "分钟");
        // When ad wall 3.0 takes over, the link shows its label, and an entrance event is logged
        // each time the dialog view is built.
        if (replaceAdWall3) {

            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);

            watch_ad_wall.setText(adWall3ButtonText);
        }

        // Passing false draws the button even though the dialog is not showing yet; passing true
        // would return early here.
        updateWatchButton(false);

        watch_ad_wall.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));

        // Close always dismisses. The watch button dismisses only when handleUnlockClick accepted
        // the click; when it was not ready, a toast appears and the dialog stays open. The ad wall
        // link launches the wall and always dismisses.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButton == v) {
                    dismissDialog();
                } else if (watchAdButton == v) {

                    // 看视频解锁
                    boolean video = handleUnlockClick();
                    if (video) {
                        dismissDialog();
                    }

                } else if (watch_ad_wall == v) {

                    // 激励广告墙逻辑
                    if (replaceAdWall3) {
                        startAdWall3();
                    } else {
                        startAdWall();
                    }

                    dismissDialog();
                }
            }
        };

        watch_ad_wall.setOnClickListener(onClickListener);
        watchAdButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(onClickListener);

        return view;
    }

    private TextView watchAdButton;

    /**
     * For example, with adWallMinutes at 15 the text reads "看视频解锁15分钟". Before any positive value
     * is read, it shows 0.
     */
    private String getWatchVideoUnlockText() {
        return "看视频解锁" + adWallMinutes + "分钟";
    }


    /**
     * Always returns true, so isUnlockReady depends only on the strategy bundle and timeUnlocked.
     */
    public boolean hasListenRemain() {
        return true;
    }

    /**
     * A null bundle means no video strategy. Callers treat it as "not ready" and gray out the
     * right button.
     */
    private Bundle getAdVideoBundle() {
        return AdVideoManager.getBundle();
    }

    /**
     * Holds the header through a WeakReference, so a running timer does not keep a detached view
     * alive. Each callback returns early once the view has been collected.
     */
    private static class ListenUnlockTimer extends CountDownTimer {

        private WeakReference<PlayerHeaderLayoutNew> headerRef;

        public ListenUnlockTimer(long millisInFuture, long countDownInterval, PlayerHeaderLayoutNew header) {
            super(millisInFuture, countDownInterval);
            this.headerRef = new WeakReference<PlayerHeaderLayoutNew>(header);
        }

        @Override
        public void onFinish() {
            if (headerRef == null) {
                return;
            }
            PlayerHeaderLayoutNew header = headerRef.get();
            if (header == null) {
                return;
            }
            // When the wait ends, the button unlocks, the video label and hint return, and both
            // the right button and the dialog button are redrawn.
            header.timeUnlocked = true;
            header.remainLabel = header.videoButtonLabel;
            header.unlockHint = header.getWatchVideoUnlockText();
            header.updateUnlockArrowText();
            header.refreshUnlockButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (headerRef == null) {
                return;
            }
            PlayerHeaderLayoutNew header = headerRef.get();
            if (header == null) {
                return;
            }
            // Called about once a second, using the 1000 ms interval from startCountDown. The
            // remaining time is formatted into the locked labels.
            header.remainLabel = TtsBeanFactory.formatCountDown(millisUntilFinished) + "后解锁";
            header.unlockHint = TtsBeanFactory.formatCountDown(millisUntilFinished) + "后可继续解锁";
            header.updateUnlockArrowText();
            header.refreshUnlockButton();
        }
    }

    /**
     * Joins the two parts and colors the part from prefix.length() to the end. For example, a
     * 4-character prefix plus "20分钟" colors characters 4 to 8.
     */
    private static SpannableString highlightSuffix(String prefix, String suffix) {
        String full = prefix + suffix;
        SpannableString ss = new SpannableString(full);
        int start = prefix.length();
        int end = full.length();
        ss.setSpan(new ForegroundColorSpan(0xFFFF900D), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }


    /**
     * Builds the whole tree in code. Constraints point to siblings by resource ID, and
     * ConstraintLayout resolves them at layout time, so a view may refer to an ID that is added
     * later, as long as some child sets that ID.
     */
    private void initViews(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        int horizontalPadding = Util.dipToPixel2(16);
        int sectionGap = Util.dipToPixel2(20);
        // The 20dp section gap is also the height of the spacer under the cover and the top margin
        // of the gift bubble.
        setPadding(sectionGap, 0, sectionGap, 0);

        coverView = new BookCornersView(context);
        coverView.setId(R.id.id_iv_cover);
        coverView.setRoundEnabled(true);
        coverView.setCorners(Util.dipToPixel2(4), 15);
        ConstraintLayout.LayoutParams coverParams = new ConstraintLayout.LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        // A value of 0 equals ConstraintLayout.LayoutParams.PARENT_ID, so the cover is pinned to
        // the parent's top-start corner.
        coverParams.startToStart = 0;
        coverParams.topToTop = 0;
        addView(coverView, coverParams);

        titleContainer = new LinearLayout(getContext());
        titleContainer.setId(R.id.id_chapter_title_container);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 means "match constraints", so the title column stretches between the cover
        // and the add-to-shelf button.
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.startToEnd = R.id.id_iv_cover;
        containerParams.topToTop = R.id.id_iv_cover;
        containerParams.endToStart = R.id.listen_add_bkshelf;
        containerParams.leftMargin = gapSize;
        containerParams.rightMargin = gapSize;
        addView(titleContainer, containerParams);

        // Reporting isSelected as true keeps the marquee scrolling without real selection. A
        // repeat limit of -1 makes it loop forever.
        titleView = new LineTextView(context) {
            @Override
            public boolean isSelected() {
                return true;
            }
        };
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSingleLine();
        titleView.requestFocus();
        titleView.setFocusableInTouchMode(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F);
        titleView.setIncludeFontPadding(false);
        titleView.setTextColor(0xE5FFFFFF);
        ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleContainer.addView(titleView, titleParams);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(getResources().getColor(R.color.color_B3FFFFFF));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setIncludeFontPadding(false);
        Drawable drawable = getResources().getDrawable(R.drawable.title_right_arrow_ic);
        // The arrow's bounds start 4dp to the right, which leaves a gap between the book name and
        // the icon.
        drawable.setBounds(Util.dipToPixel2(4), 0, drawable.getMinimumWidth() + Util.dipToPixel2(4), drawable.getMinimumHeight());
        subtitleView.setPadding(0, 2, Util.dipToPixel2(2), Util.dipToPixel2(3));
        subtitleView.setCompoundDrawables(null, null, drawable, null);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = Util.dipToPixel2(8);
        titleContainer.addView(subtitleView, subtitleParams);


        addShelfView = new TextView(context);
        addShelfView.setId(R.id.listen_add_bkshelf);
        addShelfView.setText("加入书架");
        addShelfView.setTextColor(Color.WHITE);
        addShelfView.setGravity(Gravity.CENTER);
        addShelfView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        int addShelfHorizontalPadding = Util.dipToPixel2(13);
        addShelfView.setPadding(addShelfHorizontalPadding, 0, addShelfHorizontalPadding, 0);
        addShelfView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(16), 0x26FFFFFF));
        ConstraintLayout.LayoutParams addShelfParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(32));
        addShelfParams.topToTop = R.id.id_iv_cover;
        addShelfParams.bottomToBottom = R.id.id_iv_cover;
        addShelfParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        addView(addShelfView, addShelfParams);

        View divider = new View(getContext());
        divider.setId(R.id.divider);
        // An empty 20dp view that acts as a spacer. The card is anchored below it.
        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(0, sectionGap);
        dividerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        dividerParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        dividerParams.topToBottom = R.id.id_iv_cover;
        addView(divider, dividerParams);

        View cardBg = new View(getContext());
        cardBg.setId(R.id.card_bg);
        cardBg.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), 0x26FFFFFF));
        // A 72dp rounded translucent card. The time text and the unlock row are constrained inside
        // it.
        ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(0, Util.dipToPixel2(72));
        cardParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        cardParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        cardParams.topToBottom = R.id.divider;
        addView(cardBg, cardParams);

        TextView remainView = new TextView(getContext());
        remainView.setId(R.id.id_time);
        remainView.setTextColor(Color.WHITE);
        remainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
        remainView.setSingleLine();
        remainView.setEllipsize(TextUtils.TruncateAt.END);
        ConstraintLayout.LayoutParams remainParams = new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        remainParams.startToStart = R.id.card_bg;
        remainParams.endToEnd = R.id.card_bg;
        remainParams.topToTop = R.id.card_bg;
        remainParams.topMargin = gapSize;
        remainParams.leftMargin = horizontalPadding;
        remainParams.rightMargin = horizontalPadding;
        addView(remainView, remainParams);
        remainTimeView = remainView;

        TextView bonusPop = new TextView(getContext());
        // Hidden until showSendTip decides to show the gift bubble.
        bonusPop.setVisibility(GONE);
        bonusPop.setId(R.id.id_listen_time_pop);
        bonusPop.setGravity(Gravity.CENTER);
        bonusPop.setTextColor(Color.WHITE);
        bonusPop.setTextSize(10f);
        bonusPop.setSingleLine();
        bonusPop.setEllipsize(TextUtils.TruncateAt.END);
        bonusPop.setPadding(popPaddingH, popPaddingV, popPaddingH, popPaddingV);
        ConstraintLayout.LayoutParams popParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popParams.endToEnd = R.id.card_bg;
        popParams.topToTop = R.id.card_bg;
        popParams.rightMargin = horizontalPadding;
        popParams.topMargin = sectionGap;
        addView(bonusPop, popParams);
        bonusPopView = bonusPop;

        LinearLayout container = new LinearLayout(getContext());
        container.setId(R.id.id_container);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        ConstraintLayout.LayoutParams containerParams2 = new ConstraintLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        containerParams2.startToStart = R.id.card_bg;
        containerParams2.endToEnd = R.id.card_bg;
        containerParams2.topToBottom = R.id.id_time;
        containerParams2.topMargin = gapSize;
        containerParams2.leftMargin = horizontalPadding;
        containerParams2.rightMargin = horizontalPadding;
        addView(container, containerParams2);
        unlockContainer = container;

        TextView leftText = new TextView(getContext());
        leftText.setTextColor(Color.WHITE);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
        leftText.setSingleLine();
        leftText.setEllipsize(TextUtils.TruncateAt.END);
        leftText.setText(vipButtonLabel);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        // Both buttons have width 0, weight 1 and at most 6 ems, so they share the row equally and
        // truncate with an ellipsis.
        leftText.setMaxEms(6);
        Drawable leftArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        leftArrow.setBounds(0, arrowOffset, gapSize, gapSize + arrowOffset);
        leftText.setCompoundDrawables(null, null, leftArrow, null);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        leftParams.weight = 1.0f;
        unlockContainer.addView(leftText, leftParams);
        vipUnlockText = leftText;

        View dividerShort = new View(getContext());
        dividerShort.setBackgroundColor(0x33FFFFFF);
        LinearLayout.LayoutParams dividerShortParams = new LinearLayout.LayoutParams(Util.dipToPixel2(1), Util.dipToPixel2(16));
        dividerShortParams.topMargin = arrowOffset;
        dividerShortParams.leftMargin = horizontalPadding;
        dividerShortParams.rightMargin = horizontalPadding;
        unlockContainer.addView(dividerShort, dividerShortParams);

        TextView rightText = new TextView(getContext());
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
        rightText.setSingleLine();
        rightText.setEllipsize(TextUtils.TruncateAt.END);
        rightText.setText(videoButtonLabel);
        rightText.setMaxEms(6);
        rightText.setGravity(Gravity.CENTER_VERTICAL);
        Drawable rightArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        rightArrow.setBounds(0, arrowOffset, gapSize, gapSize + arrowOffset);
        rightText.setCompoundDrawables(null, null, rightArrow, null);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        rightParams.weight = 1.0f;
        unlockContainer.addView(rightText, rightParams);
        videoUnlockText = rightText;

        View spacingBelow = new View(getContext());
        spacingBelow.setId(R.id.divider_1);
        ConstraintLayout.LayoutParams spacingParams = new ConstraintLayout.LayoutParams(0, gapSize);
        spacingParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        spacingParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        spacingParams.topToBottom = R.id.card_bg;
        addView(spacingBelow, spacingParams);

        // Links the card, time text, bubble, unlock row and bottom spacer, so that
        // updateTimeVisibility can show or hide them with one call. The IDs here must match the
        // ones set above.
        Group group = new Group(getContext());
        ConstraintLayout.LayoutParams groupParams = new ConstraintLayout.LayoutParams(0, 0);
        groupParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        groupParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        group.setReferencedIds(new int[]{R.id.card_bg, R.id.id_time, R.id.id_listen_time_pop, R.id.id_container, R.id.divider_1});
        addView(group, groupParams);
        timeGroup = group;
    }

    /**
     * A null value is ignored. Otherwise this fills the titles, shows or hides the time card,
     * updates the shelf state and restarts the countdown.
     */
    public void bindVoicePlay(TTSPlayPage.VoicePlay voicePlay) {
        if (voicePlay == null) {
            return;
        }

        //设置当前章节名称
        titleView.setText(voicePlay.chapterName);
        //设置书名
        subtitleView.setText(voicePlay.bookName);
        // updateTimeVisibility already runs startCountDown. Because startCountDown cancels any
        // earlier timer, the extra call below replaces that timer instead of running a second one.
        updateTimeVisibility(voicePlay.isShowTimer, TtsBeanFactory.formatRemainTime(voicePlay.remainFreeTime).toString());

        updateAddShelf(voicePlay);


        startCountDown();
    }

    /**
     * Sends a click event with fixed position, content and block fields plus the button name and
     * the current book ID. Any exception is printed and swallowed, so tracking never breaks the
     * click.
     */
    public void trackClickItem(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "TTS听书");
            jsonObject.put("content", "听书业务");
            jsonObject.put("block", "item");
            jsonObject.put("button", button);
            jsonObject.put("item_id", com.torbedor.iReader.read.TtsNew.TtsPlayer.getBookId());
            MineRely.sensorsTrack("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same payload as trackClickItem, sent as an exposure event; requestAdWallUnlock sends it
     * when the buttons become visible.
     */
    public void trackGetItem(String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "TTS听书");
            jsonObject.put("content", "听书业务");
            jsonObject.put("block", "item");
            jsonObject.put("button", button);
            jsonObject.put("item_id", com.torbedor.iReader.read.TtsNew.TtsPlayer.getBookId());
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView getAddShelfView() {
        return addShelfView;
    }

    public BookCornersView getCoverView() {
        return coverView;
    }

    public ListenStatusView getListenStatusView() {
        return listenStatusView;
    }

    public View getVipUnlockText() {
        return vipUnlockText;
    }

    public long getAccumulatedListenTime() {
        return TtsFreeDurationManager.getInstance().getListenAccumulated();
    }

    public int getAdWallStyle() {
        return adWallStyle;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getVideoUnlockText() {
        return videoUnlockText;
    }

    /**
     * Returns the milliseconds left until another video may be watched. For example, an interval
     * of 30 gives 1,800,000 ms; if the last watch was 600,000 ms ago, 1,200,000 remains. A zero or
     * negative result means unlocked. When no strategy exists, Integer.MAX_VALUE is returned as a
     * marker, which startCountDown checks.
     */
    public long getUnlockRemainMillis() {
        Bundle bundle = getAdVideoBundle();
        if (bundle == null) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TTS_unlock", "TTSPlayerFragment: 异常情况，此时不应该显示解锁条  获取到的策略为空");
            }
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 策略异常，无法获取间隔时间！");
            return Integer.MAX_VALUE;
        }
        // 获取的间隔时间
        int interval = bundle.getInt("param_tts_video_interval");
        // Multiplying by 60L promotes the product to long, which keeps large intervals from
        // overflowing int.
        long unlockDuration = interval * 60L * 1000L;
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 获取的间隔时间：" + interval + "分钟" + " ");

        // 上次观看的时间
        long start = SPHelperTemp.getInstance().getLong("key_latest_watch_video_get_tts_duration_time", 0L);
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 上次观看的时间：" + start + "毫秒" + " ");

        //当前的时间比上次观看的时间还小时，以当前时间为准
        if (PluginRely.getServerTimeOrPhoneTime() < start) {
            start = PluginRely.getServerTimeOrPhoneTime();
            LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 异常情况，当前的时间戳比上次观看的时间戳还小 ");
            SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", start);
        }
        return unlockDuration - (PluginRely.getServerTimeOrPhoneTime() - start);
    }


    /**
     * Ready means a strategy exists and the interval has passed.
     */
    private boolean isUnlockReady() {
        return getAdVideoBundle() != null && hasListenRemain() && timeUnlocked;
    }

    /**
     * Builds the dialog view before any old dialog is dismissed, so watchAdButton already points
     * at the new button. Touching outside is disabled and Back is consumed, so only the dialog's
     * own buttons close it. The global dialog flag is set on show and cleared on dismiss.
     */
    private void showAdWallDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        builder.setView(createAdWallDialogView());

        // 先清理可能存在的旧 Dialog
        if (adWallDialog != null && adWallDialog.isShowing()) {
            dismissDialog();
        }



        adWallDialog = builder.create();

        adWallDialog.setCanceledOnTouchOutside(false);
        adWallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        adWallDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back, so the dialog ignores it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        adWallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = true;


                //打点相关
                EventBuild eventBuild = EventBuild.createEventBuild();
                eventBuild.set_entrance("VIDEOUNLOCKTIME_GGQ");
                eventBuild.set_style1(String.valueOf(1));
                ADEvent.adEvent2AdWallEntrance(eventBuild);

                EventBuild eventBuild3 = EventBuild.createEventBuild();
                eventBuild3.set_entrance("VIDEO_LISTEN_UNLOCK");
                eventBuild3.set_style1(String.valueOf(1));
                ADEvent.adEvent2VideoEntrance(eventBuild3);
            }
        });
        adWallDialog.show();

    }

    /**
     * When the network is unavailable, this shows a toast and sends nothing. The start command
     * goes out only when a proxy was created.
     */
    private void startAdWall3() {
        if (NetworkUtil.isNetworkInvalid()) {
            APP.showToast(R.string.net_error_retry_tips);
            return;
        }

        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("inBottomAnim", true);
        bundle.putBoolean("outBottomAnim", true);
        bundle.putString("scene", "听书时长解锁");
        bundle.putString("show_position", "AD_FLOW_WALL");

        if (proxy != null) {
            bundle.putString("transact_command", "command_start_ad_wall3");

            proxy.transact(bundle, null);
        }
    }

    /**
     * Passes true, so the dialog's button is redrawn only while the dialog is showing.
     */
    private void refreshUnlockButton() {
        updateWatchButton(true);
    }

    /**
     * When not ready, this shows a "video preparing" toast and returns false, which keeps the
     * dialog open. Otherwise it forwards to the host listener and returns true, even when no
     * listener is set.
     */
    private boolean handleUnlockClick() {
        if (!isUnlockReady()) {
            APP.showToast("视频准备中，请稍后再来～～");
            return false;
        }
        if (unlockClickListener != null) {
            unlockClickListener.onClick(videoUnlockText);
        }
        return true;
    }

    /**
     * The public refresh path, which also reports exposure events; reward callbacks from
     * startAdWall refresh without them.
     */
    public void refreshAdWallUnlock() {
        requestAdWallUnlock(true);
    }

    /**
     * Asks AdUtil whether the ad wall should show, then updates state on the UI thread because the
     * reply may arrive elsewhere. If the wall is not shown, the video path is taken when a
     * strategy exists, with style 2. If it is shown with entrance type 2 and a strategy exists,
     * the style is 1 and the button reads "免费领N分钟", where N is the larger of the wall reward and
     * adWallMinutes. Any other shown case uses style 2 with a news label.
     */
    private void requestAdWallUnlock(final boolean reportEvent) {

        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new Callback() {
            @Override
            public void onReply(final Bundle reply, Object... objects) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = false;
                        int type = 0;
                        if (reply != null) {
                            isShow = reply.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            type = reply.getInt("param_entrance_type", 0);
                        }

                        if (isShow) {
                            // Only a shown reply replaces the stored bundle; a not-shown reply
                            // leaves the previous one in place.
                            adWallBundle = reply;
                        }
                        adWallShown = isShow;
                        if (adWallShown) {
                            adWallAvailable = type == 2;
                        } else {
                            adWallAvailable = true;
                        }

                        if (adWallAvailable) {
                            // Whichever branch set it, availability also requires a video strategy
                            // bundle.
                            adWallAvailable = getAdVideoBundle() != null;
                        }

                        if (adWallShown && adWallAvailable) { // 走视频
                            adWallStyle = 1;

                            int videoWallCount = AdUtil.getAdWallRewardCount(reply);//听书额外获取视频时长数量
                            int adwallMinutes = Math.max(videoWallCount, adWallMinutes);
                            adWallButtonText = "免费领" + adwallMinutes + "分钟";

                        } else if (adWallShown) { // 走资讯
                            adWallStyle = 2;
                            adWallButtonText = "看资讯加" + AdUtil.getAdWallRewardCount(reply) + "分钟";

                        } else { // 听书
                            adWallStyle = 2;
                        }

                        updateUnlockArrowText();

                        refreshUnlockButton();

                        if (adWallBundle != null) {
                            // Records the chosen style in the stored bundle, so later ad wall
                            // launches carry it in their events.
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }

                        // Exposure events are sent only for a reporting refresh while the time
                        // card is visible.
                        if (reportEvent && ABTestUtil.alwaysTrueDefault() && timeGroup.getVisibility() == VISIBLE) {

                            if (replaceAdWall3) {

                                // 激励广告墙打点
                                EventBuild build = EventBuild.createEventBuild();
                                build.set_entrance("AD_FLOW_WALL");
                                build.set_scene("听书时长解锁");
                                ADEvent.adEvent2AdWall3Entrance(build);

                            } else {
                                if (adWallShown && adWallAvailable) {

                                    // 看广告入口打点
                                    trackGetItem(AD_BUTTON);

                                } else if (adWallShown) {

                                    // 激励广告墙打点
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("VIDEOUNLOCKTIME_GGQ");
                                    build.set_style1(String.valueOf(2));
                                    ADEvent.adEvent2AdWallEntrance(build);

                                    // 资讯入口打点
                                    trackGetItem(NEWS_BUTTON);
                                } else {
                                    // 激励视频打点
                                    EventBuild build = EventBuild.createEventBuild();
                                    build.set_entrance("VIDEO_LISTEN_UNLOCK");
                                    build.set_style1(String.valueOf(2));
                                    ADEvent.adEvent2VideoEntrance(build);

                                    // 激励视频入口打点
                                    trackGetItem(VIDEO_BUTTON);
                                }
                            }

                            // 会员入口打点
                            trackGetItem(VIP_BUTTON);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the right button's text in priority order: the ad wall 3.0 label, then the ad wall
     * label, then the video label or the countdown label. It grays the button while the countdown
     * runs, and also whenever no strategy bundle exists. A color of -1 is opaque white.
     */
    private void updateUnlockArrowText() {
        if (videoUnlockText == null) {
            return;
        }
        int leftColor = -1;
        Drawable leftArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_light);
        String leftText;

        if (replaceAdWall3) {
            leftText = adWall3ButtonText;
        } else if (adWallShown && adWallAvailable) {
            leftText = adWallButtonText;
        } else if (adWallShown) {
            leftText = adWallButtonText;
        } else {
            // The countdown label appears only while the interval has not passed, and the gray
            // arrow comes with it.
            leftText = timeUnlocked || !hasListenRemain() ? videoButtonLabel : remainLabel;
            if (!timeUnlocked) {
                leftArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
                leftColor = 0x4DFFFFFF;
            }
        }

        // This gray override also applies to the ad wall labels chosen above.
        if (!hasListenRemain() || getAdVideoBundle() == null) {
            leftArrow = getResources().getDrawable(R.drawable.ic_tts_unlock_arrow_gray);
            leftColor = 0x4DFFFFFF;
        }

        // These bounds leave out the 1dp arrowOffset that initViews used.
        leftArrow.setBounds(0, 0, gapSize, gapSize);
        videoUnlockText.setText(leftText);
        videoUnlockText.setTextColor(leftColor);
        videoUnlockText.setCompoundDrawables(null, null, leftArrow, null);
    }

    /**
     * Must be called after construction, because it uses the views from initViews. The same
     * listener serves the title, book name, cover and shelf button, so the host tells them apart
     * by the view it receives. Both unlock buttons track the click before acting.
     */
    public void setOnUnlockClickListener(final View.OnClickListener clickListener) {
        unlockClickListener = clickListener;
        subtitleView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        coverView.setOnClickListener(clickListener);
        addShelfView.setOnClickListener(clickListener);

        vipUnlockText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                trackClickItem(VIP_BUTTON);

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        videoUnlockText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The news-feed path needs a shown ad wall and a stored reply to launch it.
                boolean videoWallFeed = adWallShown && adWallBundle != null;

                if (adWallShown && adWallAvailable) {
                    trackClickItem(AD_BUTTON);
                } else if (videoWallFeed) {
                    trackClickItem(NEWS_BUTTON);
                } else {
                    trackClickItem(VIDEO_BUTTON);
                }

                if (!hasListenRemain()) {
                    APP.showToast("还可听"
                            + TtsBeanFactory.formatHours(getAccumulatedListenTime()) + "小时，快去听书吧～～");
                    return;
                }
                // Launch order: ad wall 3.0, then the reward dialog (style 1), then the ad wall
                // itself, and otherwise the host's video unlock.
                if (replaceAdWall3) {

                    // 激励广告墙
                    startAdWall3();
                } else if (adWallShown && adWallAvailable) {
                    showAdWallDialog();
                } else if (videoWallFeed) {
                    startAdWall();
                } else {
                    handleUnlockClick();
                }
            }
        });
    }

    /**
     * Grays the button and changes its label when the book is already on the shelf; otherwise it
     * shows white "加入书架".
     */
    public void updateAddShelf(TTSPlayPage.VoicePlay voicePlay) {
        if (addShelfView == null || voicePlay == null) {
            return;
        }
        if (voicePlay.isInBookShelf) {
            addShelfView.setTextColor(0x4DFFFFFF);
            addShelfView.setText("已加书架");
        } else {
            addShelfView.setTextColor(-1);
            addShelfView.setText("加入书架");

        }
    }

    /**
     * The remaining time and the gift bubble are updated only while the card is visible, but the
     * labels, the buttons and the countdown are refreshed either way.
     */
    public void updateTimeVisibility(boolean visible, String remain) {
        if (timeGroup != null) {
            timeGroup.setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                updateRemainText(remain);
                showSendTip();
            }
            refreshUnlockTexts();
            updateUnlockArrowText();
            refreshUnlockButton();
            startCountDown();
        }
    }

    /**
     * Expects exactly three colon-separated fields. For example, "01:20:05" is shown as is, while
     * "20:05", null or empty shows 00:00:00.
     */
    public void updateRemainText(String remain) {
        String text = "剩余听书时长：00:00:00";
        if (!TextUtils.isEmpty(remain)) {
            String[] split = remain.split(":");
            if (split != null && split.length == 3) {
                text = "剩余听书时长：" + split[0] + ":" + split[1] + ":" + split[2];
            }
        }
        if (remainTimeView != null) {
            remainTimeView.setText(text);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * There are three cases. With no strategy (the MAX_VALUE marker), the button is locked with no
     * timer, and the labels are not redrawn here. With no time left, it unlocks and redraws.
     * Otherwise a one-second timer counts down the remaining milliseconds and unlocks when it
     * finishes.
     */
    public void startCountDown() {
        long remain = getUnlockRemainMillis();
        // The long result is compared with Integer.MAX_VALUE after widening, which matches the
        // value returned on the no-strategy path.
        if (remain == Integer.MAX_VALUE) {
            // 策略异常，无法计时
            timeUnlocked = false;
            unlockHint = getWatchVideoUnlockText();
        } else if (remain <= 0L) {
            timeUnlocked = true;
            updateUnlockArrowText();
            refreshUnlockButton();
        } else {
            timeUnlocked = false;
            if (unlockTimer != null) {
                unlockTimer.cancel();
            }
            unlockTimer = new ListenUnlockTimer(remain, 1000L, this);
            unlockTimer.start();
        }
    }

    /**
     * Does nothing without a stored ad wall reply. A reply naming the reward-count command
     * triggers a silent state refresh. A reply with the reward flag set clears the listening cache
     * on the UI thread.
     */
    private void startAdWall() {
        if (adWallBundle != null) {
            AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                        PluginRely.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 有奖励数量时刷新广告墙状态，不打点
                                requestAdWallUnlock(false);
                            }
                        });
                    }
                    if (bundle == null) {
                        return;
                    }
                    boolean result = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                    if (!result) {
                        return;
                    }
//     激励广告墙获得奖励
                    PluginRely.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TtsFreeDurationManager.getInstance().clearListenCache();
                        }
                    });
                }
            });
        }
    }


    private boolean isDialogShowing() {
        //不要在这里执行updateWatchButton
        return adWallDialog != null ? adWallDialog.isShowing() : false;
    }

    /**
     * updateRequest 为 true 时仅在弹框显示时刷新按钮
     */
    private void updateWatchButton(boolean updateRequest) {
        // When the dialog is closed, the countdown refreshes skip it, so nothing is drawn.
        if (updateRequest && !isDialogShowing()) {
            return;
        }
        if (watchAdButton == null) {
            return;
        }
        String watchText = "";
        int watchTextColor = 0;
        // Ready gives dark text. Unlocked but without a strategy gives faded text with the minutes
        // label. While locked, the faded text shows the countdown hint when one exists.
        if (isUnlockReady()) {
            watchTextColor = 0xFF222222;
            watchText = getWatchVideoUnlockText();
        } else if (timeUnlocked) {
            watchTextColor = 0x4D333333;
            watchText = getWatchVideoUnlockText();
        } else {
            watchTextColor = 0x4D333333;
            watchText = TextUtils.isEmpty(unlockHint) ? getWatchVideoUnlockText() : unlockHint;
        }
        // With ad wall 3.0 active, the text comes from adWallButtonText whatever the state.
        if (replaceAdWall3) {
            watchText = adWallButtonText;
        }
        watchAdButton.setText(watchText);
        watchAdButton.setTextColor(watchTextColor);
        watchAdButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
    }

    /**
     * Decides whether to show the daily gift bubble. A decided today count (not 0), or a bubble
     * TtsFreeDurationManager does not allow, hides it. Otherwise it shows only if no gift was given
     * today, the strategy merges video (value 1), and the gift minutes are above 0.
     */
    private void showSendTip() {
        // 今天听书时长赠送的状态：0表示待赠送
        int todayCount = AdUtil.getTodayCount("param_video_today_send_sign");
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", "今天," + "听书时长赠送判断状态,真人听书：" + (todayCount == 0 ? "待赠送" : "不赠送"));

        boolean shouldShowBubble = TtsFreeDurationManager.getInstance().shouldShowBubble();
        // A non-zero today count, or a bubble the manager disallows, hides the bubble and clears
        // its background.
        if (todayCount != 0 || !shouldShowBubble) {
            if (bonusPopView != null) {
                bonusPopView.setBackgroundDrawable(null);
                bonusPopView.setVisibility(View.GONE);
            }
            return;
        }
        boolean dailyGivenToday = TtsFreeDurationManager.getInstance().isDailyGivenToday();
        LOG.I("[LISTEN_TIME_UNLOCK_INFO]", dailyGivenToday ? " 已经赠送过 " : " 未赠送过 ");
        if (!dailyGivenToday) {
            Bundle bundle = getAdVideoBundle();
            if (bundle != null) {
                int mergeVideo = bundle.getInt("param_tts_video_is_merge_video", 0);
                LOG.I("[LISTEN_TIME_UNLOCK_INFO]", mergeVideo == 1 ? " 合并 " : " 不合并 ");

                if (mergeVideo == 1) {
                    int giftMinutes = bundle.getInt("param_tts_video_single_day_gift_time", 0);
                    LOG.I("[LISTEN_TIME_UNLOCK_INFO]", " 每日赠送时长：" + giftMinutes + "分钟");
                    if (giftMinutes > 0 && bonusPopView != null) {
                        // Records the bubble under its own today key before showing it with the
                        // gift minutes.
                        AdUtil.setTodayCount("param_video_today_send_pop_tip");
                        bonusPopView.setVisibility(View.VISIBLE);
                        bonusPopView.setBackgroundResource(R.drawable.left_bottom_angle_bg_10dp);
                        bonusPopView.setText("多送" + giftMinutes + "分钟");
                    }
                }
            }

        } else {
            if (bonusPopView != null) {
                bonusPopView.setBackgroundDrawable(null);
                bonusPopView.setVisibility(View.GONE);
            }
        }
    }
}
