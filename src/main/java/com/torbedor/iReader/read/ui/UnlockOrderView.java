/*
 * Builds the panel shown over a locked chapter in the reader. It offers unlocking by ad wall,
 * rewarded video, gold coins, or VIP or short membership, and passes each choice to an
 * UnlockActionListener. setReadOrder fills the panel from ReadOrder.lockInfo and starts up to two
 * checks through AdUtil.judgeShowAdWall, one for the video/ad-wall row and one for the gold row.
 * Each reply hops to the UI thread, picks the layout and labels, marks its check as finished and
 * runs readyCallback. onShow reports exposure events only after the matching check has finished
 * and only once per showing, and onHide clears the exposure flags so the next showing reports
 * again. updateTheme recolours the panel for day or night and the current page background.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dj.sevenRead.R;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadAdManager;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

/**
 * 章节订购、vip订购、激励广告、金币解锁视图
 */
public class UnlockOrderView extends ConstraintLayout implements View.OnClickListener, ChapterExposeListener {
    private View topShadowView;
    private View bottomShadowView;

    private TextView lockTitle;
    private TextView lockDesc;
    private ImageView lockIcon;

    private Group wallGroup;
    private TextView openWallBtn;
    private TextView wallTitle;
    private TextView wallDesc;
    private Group videoGroup;
    private TextView openVideoBtn;
    private TextView videoTitle;
    private TextView videoDesc;

    private Group goldGroup;
    private TextView goldTitle;
    private TextView goldDesc;
    private TextView goldBtn;

    private Group vipGroup;
    private TextView vipTitle;
    private TextView vipDesc;
    private TextView vipBtn;
    private Group shortGroup;
    private TextView shortPathTitle;
    private TextView shortPathDesc;
    private TextView shortPathBtn;
    private TextView shortPathLeftCheck;
    private TextView shortPathRightCheck;

    private UnlockActionListener actionListener;

    /**
     * Set once the video/ad-wall check has finished, whether synchronously or from the async
     * reply; exposeUnlock reports nothing while it is false.
     */
    private boolean isCallBackJudgeAdWall;
    /**
     * Counterpart for the gold check; it stays false when setReadOrder hides the gold row, because
     * judgeGoldUnlock is then never called.
     */
    private boolean isCallBackJudgeGold;
    /**
     * Run on the UI thread after each finished check, so it may run twice per setReadOrder: once
     * from judgeVideoAdWall and once from judgeGoldUnlock.
     */
    private Runnable readyCallback;
    private ReadOrder readOrder;
    /**
     * Sent to unlockByVideoAd and stamped into videoAdWallBundle; the async reply sets it to 1
     * only when ad wall and video are shown together.
     */
    private int adWallStyle = 2; // 1 广告墙与视频同时展示；2 其他

    /**
     * When true, goldBtn opens the ad wall held in adWallBundle instead of unlocking with gold.
     */
    private boolean showAdWall;
    private Bundle adWallBundle;

    /**
     * Guards exposeGoldAdWall so it runs once per showing; onHide clears it.
     */
    private boolean hasExpose; // 曝光
    /**
     * Read from the ad-wall reply and turned into the reward type of the ad-wall exposure events.
     */
    private boolean gainRewardByCounts; // 获取广告墙奖励类型

    /**
     * Static, so it is shared by every instance. onClick sets it to 0 on each click that passes
     * the quick-click guard and to lockInfo.lockNum on a video click.
     */
    private static int lockNum = 0;
    public static int getLockNum() {
        return lockNum;
    }

    /**
     * 视频激励
     */
    private boolean showUnlockAdWall;
    /**
     * Whether the video row is offered. It is true without ad-wall config, and with the ad wall it
     * is true only for entrance type 2.
     */
    private boolean isShowVideo;
    /**
     * Previous layout flags, used to detect a change in the offered options so the new layout can
     * be reported as exposed again.
     */
    private boolean prevShowUnlockAdWall;
    private boolean prevIsShowVideo;
    /**
     * Bundle from the last reply whose ad wall was shown; openWallBtn does nothing until it is
     * set.
     */
    private Bundle videoAdWallBundle;
    /**
     * Cleared by onHide and by layout changes, and set by exposeUnlock.
     */
    private volatile boolean hasUnlockExpose;// 曝光


    public void setReadyCallback(Runnable readyCallback) {
        this.readyCallback = readyCallback;
    }

    public void setListener(UnlockActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Inflates the layout at once, so every view field is set before setReadOrder or updateTheme
     * can touch it.
     */
    public UnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    /**
     * A null order is ignored and the previous one is kept. An order whose lockInfo is null is
     * stored, but the views are left as they were. lockDesc set here can later be replaced or
     * hidden by the async ad-wall reply in judgeVideoAdWall.
     */
    public void setReadOrder(ReadOrder readOrder) {
        if (null == readOrder) {
            return;
        }
        this.readOrder = readOrder;
        LockInfo lockInfo = readOrder.lockInfo;
        if (null == lockInfo) {
            return;
        }
        // An empty price or the literal "0" hides the price line; any other string is formatted as
        // it is, even if it is not numeric.
        if (TextUtils.isEmpty(lockInfo.bookPrice)
                || "0".equals(lockInfo.bookPrice)) {
            lockDesc.setVisibility(GONE);
        } else {
            lockDesc.setVisibility(VISIBLE);
            lockDesc.setText(String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice));
        }
        videoTitle.setText(lockInfo.getVideoBtnStr());
        videoDesc.setText(lockInfo.getVideoCoinStr());

        // The video check starts before the gold texts are set; its reply may come later and
        // overwrite lockDesc and the video texts.
        judgeVideoAdWall(lockInfo);
        goldTitle.setText(lockInfo.getCoinTitleStr());
        goldDesc.setText(lockInfo.getAmountStr());
        // With goldNum of zero or less the gold row is hidden and judgeGoldUnlock is skipped, so
        // isCallBackJudgeGold keeps its earlier value.
        if (lockInfo.goldNum <= 0) {
            goldGroup.setVisibility(GONE);
        } else {
            goldGroup.setVisibility(VISIBLE);
            judgeGoldUnlock(lockInfo);
        }
        // Short membership needs a non-empty VIP order list and at least two recharge types. Only
        // the first order and the first two types are shown; otherwise the plain VIP row appears.
        if (!Util.isEmpty(lockInfo.mVipOrderList) && !Util.isEmpty(lockInfo.mRechargeTypeList) && lockInfo.mRechargeTypeList.size() >= 2) {//是小会员
            shortGroup.setVisibility(VISIBLE);
            vipGroup.setVisibility(GONE);
            VipOrderExt vipOrderExt = lockInfo.mVipOrderList.get(0);
            if (vipOrderExt != null) {
                shortPathTitle.setText(vipOrderExt.name);
                shortPathBtn.setText(vipOrderExt.getPriceBtnStr());
                VipOrderRechargeBean bean1 = lockInfo.mRechargeTypeList.get(0);
                VipOrderRechargeBean bean2 = lockInfo.mRechargeTypeList.get(1);
                shortPathLeftCheck.setText(bean1.title);
                updateCheckIcon(shortPathLeftCheck,bean1.isSelected());
                shortPathRightCheck.setText(bean2.title);
                updateCheckIcon(shortPathRightCheck,bean2.isSelected());
                // For example, price 15 and timeUnitTxt "月" give "到期后15元/月，自动续费". The line is
                // visible only when isContinue() is true.
                String payOverTip = "到期后" + vipOrderExt.price + "元/" + vipOrderExt.timeUnitTxt + "，自动续费";
                shortPathDesc.setText(payOverTip);
                shortPathDesc.setVisibility(vipOrderExt.isContinue()? VISIBLE: GONE);
            }
        } else {
            shortGroup.setVisibility(GONE);
            vipGroup.setVisibility(VISIBLE);
            vipDesc.setText(lockInfo.getVipSubTitleStr());
        }
    }

    /**
     * Returns 0 for a missing order, missing price, "0", or any text Integer.parseInt rejects,
     * such as "1.5". Callers only test it for > 0 to pick a price tip.
     */
    private int getBookPriceInt() {
        if (readOrder == null || readOrder.lockInfo == null || TextUtils.isEmpty(readOrder.lockInfo.bookPrice) || "0".equals(readOrder.lockInfo.bookPrice)) {
            return 0;
        }
        try {
            return Integer.parseInt(readOrder.lockInfo.bookPrice);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets the gold button label and showAdWall, then marks the gold check as finished and runs
     * readyCallback on every path.
     */
    private void judgeGoldUnlock(LockInfo lockInfo) {
        if (lockInfo == null) {
            showAdWall = false;
            isCallBackJudgeGold = true;
            goldBtn.setText("用金币解锁");
            if (readyCallback != null) {
                readyCallback.run();
            }
            return;
        }
        // The ad wall is checked only when config exists and the balance falls short. For example,
        // amount 30 with goldNum 50 triggers the check, while amount 60 shows the gold label
        // directly.
        if (!TextUtils.isEmpty(lockInfo.jsonLockGoldAdWallConfig) && lockInfo.amount < lockInfo.goldNum) {
            // 付费解锁：判断是否展示广告墙
            AdUtil.judgeShowAdWall("GGQGOLDUNLOCK", lockInfo, new Callback() {
                @Override
                public void onReply(final Bundle bundle, Object... objects) {
                    // The reply may arrive off the main thread, so views and state are changed
                    // only inside runOnUiThread.
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isShow = bundle != null && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            if (isShow) {
                                // The bundle is kept so onClick can pass it to unlockByGiftAdWall.
                                adWallBundle = bundle;
                                showAdWall = true;
                                goldBtn.setText("赚更多金币");
                            } else {
                                showAdWall = false;
                                goldBtn.setText(lockInfo.getCoinBtnStr());
                            }
                            isCallBackJudgeGold = true;
                            if (readyCallback != null) {
                                readyCallback.run();
                            }
                        }
                    });
                }
            });
        } else {
            showAdWall = false;
            isCallBackJudgeGold = true;
            goldBtn.setText(lockInfo.getCoinBtnStr());

            if (readyCallback != null) {
                readyCallback.run();
            }
        }

    }

    /**
     * Decides whether the ad wall, the video row or both are offered. Without config it decides
     * synchronously on video only; otherwise it asks AdUtil.judgeShowAdWall and decides in the
     * reply.
     */
    private void judgeVideoAdWall(LockInfo lockInfo) {
        if (lockInfo == null || TextUtils.isEmpty(lockInfo.jsonAdWallConfig)) {
            // The old flags are saved first, so a change from an earlier decision clears
            // hasUnlockExpose and the new layout is reported again.
            prevShowUnlockAdWall = showUnlockAdWall;
            prevIsShowVideo = isShowVideo;

            isShowVideo = true;
            showUnlockAdWall = false;
            if (prevShowUnlockAdWall != showUnlockAdWall || prevIsShowVideo != isShowVideo) {
                hasUnlockExpose = false;
            }
            isCallBackJudgeAdWall = true;

            // The label depends only on AdUtil.isCSJEcommerce(); the same choice is repeated in
            // the async branches.
            String tip = AdUtil.isCSJEcommerce()? "逛一逛解锁": "看视频解锁";
            openVideoBtn.setText(tip);
            if (lockInfo != null) {
                videoTitle.setText(lockInfo.getVideoBtnStr());
                videoDesc.setText(lockInfo.getVideoCoinStr());
            }

            logState("judgeUnlockShowAdWall_lockInfo");

            if (readyCallback != null) {
                readyCallback.run();
            }
            return;
        }
        AdUtil.judgeShowAdWall("VIDEOUNLOCKAND_GGQ", lockInfo, new Callback() {
            @Override
            public void onReply(final Bundle bundle, Object... objects) {
                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = bundle != null && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                        // A missing bundle or key gives entrance type 0, which, if the ad wall is
                        // shown, offers the ad wall alone.
                        int adWallEntranceType = bundle != null ? bundle.getInt("param_entrance_type", 0) : 0;
                        if (isShow) {
                            videoAdWallBundle = bundle;
                        }
                        prevShowUnlockAdWall = showUnlockAdWall;
                        prevIsShowVideo = isShowVideo;

                        showUnlockAdWall = isShow;
                        gainRewardByCounts = bundle != null && bundle.getBoolean("param_ad_wall_gain_reward_rules_by_counts", false);
                        if (showUnlockAdWall) {
                            // Only entrance type 2 keeps the video row next to the ad wall. Any
                            // other value shows the ad wall by itself.
                            isShowVideo = adWallEntranceType == 2;
                        } else {
                            isShowVideo = true;
                        }

                        String priceTips = null;
                        // There are three layouts. Ad wall with video gives style 1. Ad wall alone
                        // gives style 2. Video alone gives style 2. Each one uses its own
                        // price-tip string resource.
                        if (showUnlockAdWall && isShowVideo) {
                            adWallStyle = 1;
                            int bookPriceInt = getBookPriceInt();
                            if (bookPriceInt > 0) {
                                priceTips = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall_video), lockInfo.bookPrice);
                            }

                            wallGroup.setVisibility(VISIBLE);
                            videoGroup.setVisibility(VISIBLE);
                            openWallBtn.setText("看资讯解锁");
                            // The ad-wall title includes the reward count read from the reply
                            // bundle.
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(bundle)));
                            wallDesc.setText("浏览越多，解锁越多");
                            String btnVideoText = AdUtil.isCSJEcommerce() ? "逛一逛解锁" : "看视频解锁";
                            openVideoBtn.setText(btnVideoText);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        } else if (showUnlockAdWall) {
                            adWallStyle  = 2;
                            int bookPriceInt = getBookPriceInt();
                            if (bookPriceInt > 0) {
                                priceTips = String.format(APP.getString(R.string.lock_order_price_tips_ad_wall), lockInfo.bookPrice);
                            }

                            wallGroup.setVisibility(VISIBLE);
                            videoGroup.setVisibility(GONE);
                            openWallBtn.setText("看资讯解锁");
                            wallTitle.setText(lockInfo.getVideoBtnAdWallStr(AdUtil.getAdWallRewardCount(bundle)));
                            wallDesc.setText(lockInfo.getVideoCoinStr(true));
                        } else {
                            adWallStyle = 2;
                            int bookPriceInt = getBookPriceInt();
                            if (bookPriceInt > 0) {
                                priceTips = String.format(APP.getString(R.string.lock_order_price_tips), lockInfo.bookPrice);
                            }

                            wallGroup.setVisibility(GONE);
                            videoGroup.setVisibility(VISIBLE);
                            String btnVideoText = AdUtil.isCSJEcommerce() ? "逛一逛解锁" : "看视频解锁";
                            openVideoBtn.setText(btnVideoText);
                            videoTitle.setText(lockInfo.getVideoBtnStr());
                            videoDesc.setText(lockInfo.getVideoCoinStr());
                        }
                        // This replaces the price line set in setReadOrder. If the book price is
                        // not a positive integer, the line is hidden.
                        if (!TextUtils.isEmpty(priceTips)) {
                            lockDesc.setText(priceTips);
                            lockDesc.setVisibility(VISIBLE);
                        } else {
                            lockDesc.setVisibility(GONE);
                        }
                        // The style is written into the kept bundle so the ad wall opened from
                        // openWallBtn receives the current layout style.
                        if (videoAdWallBundle != null) {
                            videoAdWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }

                        // Compared after both flags are updated. Any change re-arms exposure, so a
                        // layout swap while the panel is on screen is reported.
                        if (showUnlockAdWall != prevShowUnlockAdWall || isShowVideo != prevIsShowVideo) {
                            hasUnlockExpose = false;
                        }
                        isCallBackJudgeAdWall = true;
                        logState("judgeUnlockShowAdWall_onReply");

                        if (readyCallback != null) {
                            readyCallback.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Logs one comma-separated snapshot. isShown() also depends on ancestors and attachment, while
     * getVisibility() is the view's own flag, so both are recorded.
     */
    private void logState(String useTag) {
        StringBuffer sb = new StringBuffer();
        sb.append("where:").append(useTag).append(",");

        sb.append("isCallBackJudgeShowAdWall:").append(isCallBackJudgeAdWall).append(",");
        sb.append("hasUnlockExpose:").append(hasUnlockExpose).append(",");
        sb.append("showUnlockAdWall:").append(showUnlockAdWall).append(",");
        sb.append("isShowVideo:").append(isShowVideo).append(",");

        sb.append("mWallBtn:").append(openWallBtn.isShown()).append(",");
        sb.append("mVideoBtn:").append(openVideoBtn.isShown()).append(",");
        sb.append("mWallGroup:").append(wallGroup.isShown()).append(",");
        sb.append("mVideoGroup:").append(videoGroup.isShown()).append(",");

        sb.append("mWallBtn_getVisibility:").append(openWallBtn.getVisibility()).append(",");
        sb.append("mVideoBtn_getVisibility:").append(openVideoBtn.getVisibility()).append(",");
        sb.append("mWallGroup_getVisibility:").append(wallGroup.getVisibility()).append(",");
        sb.append("mVideoGroup_getVisibility:").append(videoGroup.getVisibility());

        LOG.APM_I(LOG.DJ_APM_TAG, sb.toString());
    }

    /**
     * Reports exposure of the unlock area once per showing. It waits until the ad-wall check has
     * finished, and its event calls match the layout chosen in judgeVideoAdWall.
     */
    private void exposeUnlock(int position, int chapterID) {
        logState("exposeUnlock");
        if (!isCallBackJudgeAdWall) {
            return;
        }
        if (hasUnlockExpose) {
            return;
        }
        // Set before any event is sent, so repeated onShow calls during one showing report nothing
        // more.
        hasUnlockExpose = true;
        ReadUiManager.getInstance().setUnlockExposed(true);
        // ruleType is filled only under the same short-membership condition used by setReadOrder,
        // and is empty otherwise.
        String ruleType = "";
        if (readOrder != null && readOrder.lockInfo != null) {
            if (!Util.isEmpty(readOrder.lockInfo.mVipOrderList) && !Util.isEmpty(readOrder.lockInfo.mRechargeTypeList)
                    && readOrder.lockInfo.mRechargeTypeList.size() >= 2) {
                ruleType = "内容解锁小会员";
            }
        }
        // Statistics use chapterID + 1; for example, chapterID 4 is reported and looked up as 5.
        AdStatistics.trackGetUnlockItem("内容解锁广告位曝光", String.valueOf(position), (chapterID + 1), ReadAdManager.getInstance().getChapterAdInfo((chapterID + 1)), ruleType);

        // The events follow the layout. Ad wall with video sends an ad-wall event and a video
        // event, both with style "1". Ad wall alone sends an ad-wall event with style "2". Video
        // alone sends a video event with style "2".
        if (showUnlockAdWall && isShowVideo) {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKAND_GGQ");
            eventBuild.set_reward_type(ADEvent.getRewardType(gainRewardByCounts));
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(eventBuild);

            EventBuild eventBuild2 = EventBuild.createEventBuild();
            eventBuild2.set_entrance("VIDEOUNLOCKAND");
            eventBuild2.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(eventBuild2);
        } else if (showUnlockAdWall) {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKAND_GGQ");
            eventBuild.set_reward_type(ADEvent.getRewardType(gainRewardByCounts));
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(eventBuild);
        } else {
            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance("VIDEOUNLOCKAND");
            eventBuild.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(eventBuild);
        }
    }

    /**
     * Marks the gold exposure as done even when no ad wall is offered. The ad-wall event is sent
     * only when showAdWall is true.
     */
    private void exposeGoldAdWall(int position, int chapterID) {
        if (!isCallBackJudgeGold) {
            return;
        }
        if (hasExpose) {
            // 曝光一次
            return;
        }
        hasExpose = true;

        if (showAdWall) {
            ADEvent.adEvent2AdWallEntrance("GGQGOLDUNLOCK");
        }
    }

    /**
     * Called when the panel becomes visible for a chapter. The unlock area is reported before the
     * gold ad wall, and each report has its own guards.
     */
    @Override
    public void onShow(int position, int chapterID) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "chapterId: " + chapterID + ",isCallBackJudgeShowAdWall: " + isCallBackJudgeAdWall
                    + ",hasUnlockExpose: " + hasUnlockExpose
                    + ",isCallBackJudgeShowAdWallGold: " + isCallBackJudgeGold
                    + ",hasExpose: " + hasExpose
                    + ",showAdWall: " + showAdWall);
        }
        exposeUnlock(position, chapterID);
        exposeGoldAdWall(position, chapterID);
    }

    /**
     * Clearing both flags allows a later onShow to send exposure events again.
     */
    @Override
    public void onHide(int position) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE","(UnlockOrderView.java)-->onHide: " + position);
        }
        hasExpose = false;
        hasUnlockExpose = false;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Routes each button to the listener. Clicks caught by Util.inQuickClick are dropped before
     * lockNum is reset.
     */
    @Override
    public void onClick(View v) {
        if (Util.inQuickClick()) {
            return;
        }
        lockNum = 0;
        if (v == openWallBtn) {//看资讯解锁
            //打开广告墙
            if (videoAdWallBundle != null) {
                if (actionListener != null && readOrder != null) {
                    actionListener.unlockByAdWall(this, readOrder, videoAdWallBundle);
                }
            }
        } else if (v == openVideoBtn) {//看视频解锁
            if (actionListener != null && readOrder != null) {
                LockInfo lockInfo = readOrder.lockInfo;
                if (lockInfo != null) {
                    // lockNum is taken before unlockByVideoAd runs, so code reading getLockNum
                    // during that call sees the new value.
                    lockNum = lockInfo.lockNum;
                }
                actionListener.unlockByVideoAd(lockInfo, adWallStyle);
            }
        } else if (v == goldBtn) {
            // The gift ad wall is used only when the gold reply chose it and kept its bundle;
            // otherwise the click falls back to a plain gold unlock.
            if (showAdWall && adWallBundle != null) {
                //付款解锁：打开广告墙
                if (actionListener != null && readOrder != null) {
                    actionListener.unlockByGiftAdWall(UnlockOrderView.this, readOrder, adWallBundle);
                }
            } else {
                if (actionListener != null && readOrder != null) {
                    actionListener.unlockByGold(readOrder.lockInfo);
                }
            }

        } else if (v == vipBtn) {
            // The VIP and short-membership buttons need no readOrder; the listener works out the
            // order itself.
            if (actionListener != null) {
                actionListener.clickOpenVip();
            }
        } else if (v == shortPathBtn) {
            if (actionListener != null) {
                actionListener.unlockByVipMembership();
            }
        } else if (v == shortPathLeftCheck) {
            // Selecting the left recharge type needs at least two types. A click on the type that
            // is already selected does nothing.
            if (readOrder == null) {
                return;
            }
            LockInfo lockInfo = readOrder.lockInfo;
            if (lockInfo == null) {
                return;
            }
            if (lockInfo.mRechargeTypeList == null || lockInfo.mRechargeTypeList.size() < 2) {
                return;
            }
            VipOrderRechargeBean vipOrderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(0);
            if (vipOrderRechargeBean != null && !vipOrderRechargeBean.isSelected()) {
                // All selections are cleared before the left one is set, so at most one type stays
                // selected. Both icons are then redrawn directly.
                readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                vipOrderRechargeBean.setSelectedStatus(1);
                updateCheckIcon(shortPathLeftCheck, true);
                updateCheckIcon(shortPathRightCheck, false);
                if (actionListener != null) {
                    // true means the left type, the first in mRechargeTypeList, was chosen.
                    actionListener.selectRechargeType(true);
                }
            }
        } else if (v == shortPathRightCheck) {
            if (readOrder == null) {
                return;
            }
            LockInfo lockInfo = readOrder.lockInfo;
            if (lockInfo == null) {
                return;
            }
            if (lockInfo.mRechargeTypeList == null || lockInfo.mRechargeTypeList.size() < 2) {
                return;
            }
            // Mirror of the left branch for the second recharge type. The listener receives false.
            VipOrderRechargeBean vipOrderRechargeBean = readOrder.lockInfo.mRechargeTypeList.get(1);
            if (vipOrderRechargeBean != null && !vipOrderRechargeBean.isSelected()) {
                readOrder.lockInfo.resetRechargeTypeSelectedStatus();
                vipOrderRechargeBean.setSelectedStatus(1);
                updateCheckIcon(shortPathRightCheck, true);
                updateCheckIcon(shortPathLeftCheck, false);
                if (actionListener != null) {
                    actionListener.selectRechargeType(false);
                }
            }
        }
    }


    /**
     * Looks up every child after inflating. The ad-wall group starts hidden, and the video group
     * keeps its visibility from the layout until a check decides.
     */
    protected void initChildView(Context context) {
        inflate(context, R.layout.unlock_order_layout, this);
        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);

        lockTitle = findViewById(R.id.Id_lock_title);
        lockDesc = findViewById(R.id.Id_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);

        wallGroup = findViewById(R.id.group_wall);
        openWallBtn = findViewById(R.id.Id_open_wall_btn);
        wallTitle = findViewById(R.id.Id_wall_title);
        wallDesc = findViewById(R.id.Id_wall_desc);
        wallGroup.setVisibility(GONE);

        videoGroup = findViewById(R.id.group_video);
        openVideoBtn = findViewById(R.id.Id_open_video_btn);
        videoTitle = findViewById(R.id.Id_video_title);
        videoDesc = findViewById(R.id.Id_video_desc);

        goldGroup = findViewById(R.id.Id_gold_group);
        goldTitle = findViewById(R.id.Id_gold_title);
        goldDesc = findViewById(R.id.Id_gold_desc);
        goldBtn = findViewById(R.id.Id_gold_btn);

        vipGroup = findViewById(R.id.Id_open_vip_group);
        vipDesc = findViewById(R.id.Id_open_vip_desc);
        vipTitle = findViewById(R.id.Id_open_vip_title);
        vipBtn = findViewById(R.id.Id_open_vip_btn);

        shortGroup = findViewById(R.id.Id_short_group);
        shortPathTitle = findViewById(R.id.Id_short_path_title);
        shortPathDesc = findViewById(R.id.Id_short_path_desc);
        shortPathBtn = findViewById(R.id.Id_short_path_btn);
        shortPathLeftCheck= findViewById(R.id.Id_short_path_left_check);
        shortPathRightCheck = findViewById(R.id.Id_short_path_right_check);

        // bottomShadowView has no branch in onClick, so a click on it only passes the quick-click
        // guard and resets lockNum.
        bottomShadowView.setOnClickListener(this);
        openWallBtn.setOnClickListener(this);
        openVideoBtn.setOnClickListener(this);
        goldBtn.setOnClickListener(this);
        vipBtn.setOnClickListener(this);
        shortPathBtn.setOnClickListener(this);
        shortPathLeftCheck.setOnClickListener(this);
        shortPathRightCheck.setOnClickListener(this);
    }

    /**
     * Puts the selected or unselected check icon on the left side of the text and picks the night
     * variant when night mode is on.
     */
    private void updateCheckIcon(TextView view, boolean isSelected) {
        if (view == null)
            return;
        Drawable drawable = null;

        if (PluginRely.getEnableNight()) {
            drawable = UiUtil.getDrawable(isSelected ? R.drawable.icon_order_selected_night : R.drawable.icon_order_unselected_night);
        } else {
            drawable = UiUtil.getDrawable(isSelected ? R.drawable.icon_order_selected : R.drawable.icon_order_unselected);
        }

        if (drawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first, or the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Redraws both check icons from the stored selection after a theme change, because the icon
     * drawable depends on night mode. It does nothing without at least two recharge types.
     */
    private void refreshRechargeChecks() {
        if (readOrder == null) {
            return;
        }
        LockInfo lockInfo = readOrder.lockInfo;
        if (lockInfo == null) {
            return;
        }
        if (Util.isEmpty(lockInfo.mRechargeTypeList) || lockInfo.mRechargeTypeList.size() < 2) {
            return;
        }
        VipOrderRechargeBean bean1 = lockInfo.mRechargeTypeList.get(0);
        if (bean1 != null) {
            updateCheckIcon(shortPathLeftCheck,bean1.isSelected());
        }
        VipOrderRechargeBean bean2 = lockInfo.mRechargeTypeList.get(1);
        if (bean2 != null) {
            updateCheckIcon(shortPathRightCheck,bean2.isSelected());
        }
    }

    /**
     * Builds the shadows from the page background colour, then sets button backgrounds, text
     * colours and the lock icon for day or night.
     */
    @Override
    public void updateTheme(String inColor) {
        String color = ReadThemeUtil.getThemeBgColor(inColor);
        int[] colorArr = new int[2];
        colorArr[0] = Color.parseColor(color);
        // Inserting "00" after "#" gives the same colour fully transparent. For example, "#F5EFE3"
        // becomes "#00F5EFE3", so the top shadow fades from opaque at the bottom to clear at the
        // top. This needs color in #RRGGBB form.
        colorArr[1] = Color.parseColor(color.replace("#", "#00"));
        GradientDrawable topShadowGd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorArr);
        topShadowGd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(topShadowGd);
        bottomShadowView.setBackgroundColor(Color.parseColor(color));

        // The button corner radius is 27dp. The colours are ARGB values; the alpha of 0x80 makes
        // the description text about half transparent.
        int radius = Util.dipToPixel2(27);
        int textBtnBgColor = 0xFFFFD76E;
        int textTitleColor = 0xFF222222;
        int textDescColor = 0x80333333;
        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            textBtnBgColor = 0xFF8F7633;
            textTitleColor = 0xFF8D8D8D;
            textDescColor = 0x808D8D8D;
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
        }
        // One drawable instance is given to all five buttons, so they share the same background.
        Drawable shapeBtnBg = Util.getShapeRoundBg(0, 0, radius, textBtnBgColor);
        openWallBtn.setBackground(shapeBtnBg);
        openVideoBtn.setBackground(shapeBtnBg);
        goldBtn.setBackground(shapeBtnBg);
        vipBtn.setBackground(shapeBtnBg);
        shortPathBtn.setBackground(shapeBtnBg);

        lockTitle.setTextColor(textTitleColor);
        wallTitle.setTextColor(textTitleColor);
        videoTitle.setTextColor(textTitleColor);
        goldTitle.setTextColor(textTitleColor);
        vipTitle.setTextColor(textTitleColor);
        shortPathTitle.setTextColor(textTitleColor);

        lockDesc.setTextColor(textDescColor);
        wallDesc.setTextColor(textDescColor);
        videoDesc.setTextColor(textDescColor);
        goldDesc.setTextColor(textDescColor);
        vipDesc.setTextColor(textDescColor);
        shortPathDesc.setTextColor(textDescColor);
        shortPathLeftCheck.setTextColor(textDescColor);
        shortPathRightCheck.setTextColor(textDescColor);
        refreshRechargeChecks();
    }
}
