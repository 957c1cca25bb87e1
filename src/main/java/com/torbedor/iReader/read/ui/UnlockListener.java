/*
 * Carries out the reader's choice of unlock for the chapter after the current one. The options are
 * gold, ad wall, reward video, gift, VIP purchase and recharge-type selection. Each action works
 * out that next index, sends tracking with the unlock type from ReadAdManager, and hands the real
 * work to BookBrowserFragment. The VIP actions look up the order in
 * BookBrowserPresenter.readOrderMap, keyed by book ID joined to the chapter index. Ad-wall replies
 * come back through UnlockOrderCallback or AdWallRewardCallback.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.sevenRead.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadAdManager;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

import java.util.ArrayList;

import control.TtsFreeDurationManager;

class UnlockListener implements UnlockActionListener {

    final BookBrowserFragment fragment;

    /**
     * While true, further ad-wall unlock requests are dropped, so only one ad wall starts at a
     * time.
     */
    boolean adWallLoading;

    UnlockListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void unlockByGold(LockInfo lockInfo) {
        if (lockInfo == null) {
            return;
        }

        // The locked chapter is the one after the current one. checkOrderExpired can stop the flow
        // before anything is tracked.
        int nextIndex = fragment.book.getCurrentChapterIndex() + 1;
        if (fragment.checkOrderExpired(nextIndex, "金币解锁")) {
            return;
        }

        int unlockType = ReadAdManager.getInstance().getUnlockType(nextIndex);
        // The balance must cover the price. For example, amount 100 against goldNum 80 sends an
        // unlock request with code 20, while amount 50 only shows a toast.
        if (lockInfo.amount >= lockInfo.goldNum) {
            // Unlock type 1 resets ReadAdManager before the request is made.
            if (unlockType == 1) {
                ReadAdManager.getInstance().reset();
            }
            fragment.requestUnlock(nextIndex, lockInfo.orderId, 20, lockInfo.goldType);
            AdStatistics.trackUnlock("金币解锁", fragment.getBookIdString(), nextIndex, unlockType, "");
        } else {
            AdStatistics.trackUnlock("金币解锁余额不足", fragment.getBookIdString(), nextIndex, unlockType, "");
            if (lockInfo.isCashType()) {
                APP.showToast("现金余额不足，去福利页立即赚钱吧");
            } else {
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        }
    }

    @Override
    public void unlockByAdWall(View anchor, ReadOrder order, Bundle bundle) {
        // A bundle means the ad wall should open. With no bundle, the order's lock info goes
        // straight to a reward video with source 0.
        if (bundle != null) {
            if (adWallLoading) {
                return;
            }
            adWallLoading = true;
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle, new UnlockOrderCallback(this, anchor, order));
        } else if (order != null && order.lockInfo != null) {
            unlockByVideoAd(order.lockInfo, 0);
        }
    }

    @Override
    public void unlockByVideoAd(LockInfo lockInfo, int source) {
        if (lockInfo == null) {
            return;
        }

        int nextIndex = fragment.book.getCurrentChapterIndex() + 1;
        if (fragment.checkOrderExpired(nextIndex, "观看广告解锁")) {
            return;
        }

        // When the type is 1, ReadAdManager is reset before tracking. The tracked type is still
        // the value read before the reset.
        int unlockType = ReadAdManager.getInstance().getUnlockType(nextIndex);
        if (unlockType == 1) {
            ReadAdManager.getInstance().reset();
        }

        AdStatistics.trackUnlock("观看广告解锁", fragment.getBookIdString(), nextIndex, unlockType, "");
        String count = String.valueOf(lockInfo.unLockCountVideo);
        fragment.showRewardVideo(nextIndex, lockInfo.orderId, count, unlockType, source);
    }

    @Override
    public void clickOpenVip() {
        int nextIndex = fragment.book.getCurrentChapterIndex() + 1;
        AdStatistics.trackUnlock("购买会员解锁", fragment.getBookIdString(), nextIndex, ReadAdManager.getInstance().getUnlockType(nextIndex), "");
        Bundle bundle = new Bundle();
        bundle.putString("bundle_page_source", "book_content_unlock");
        bundle.putString("event_source_detail", "lock_ad");
        TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, -1, bundle);
    }

    @Override
    public void unlockByGiftAdWall(View anchor, ReadOrder order, Bundle bundle) {
        // This path has no loading guard. With no bundle, it falls back to a plain gold unlock.
        if (bundle != null) {
            AdUtil.startAdWall("GGQGOLDUNLOCK", bundle, new AdWallRewardCallback(this, anchor, order));
        } else if (order != null && order.lockInfo != null) {
            unlockByGold(order.lockInfo);
        }
    }

    @Override
    public void unlockByGift(LockInfo lockInfo) {
        int nextIndex = fragment.book.getCurrentChapterIndex() + 1;
        // A gift unlock needs an order ID. Without one, nothing is tracked or shown. Code 30 marks
        // the dialog as a gift unlock.
        if (!TextUtils.isEmpty(lockInfo.orderId)) {
            AdStatistics.trackUnlock("赠送解锁", fragment.bookIdString, nextIndex, ReadAdManager.getInstance().getUnlockType(nextIndex), "");
            fragment.showOrderDialog(nextIndex, lockInfo.orderId, 30);
        }
    }

    @Override
    public void unlockByVipMembership() {

        if (NetworkUtil.isNetworkInvalid()) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }

        int index = fragment.book.getCurrentChapterIndex() + 1;
        // The key joins the strings, so book "12345" and chapter 8 give "123458".
        String key = fragment.bookIdString + index;
        ReadOrder order = BookBrowserPresenter.readOrderMap.get(key);
        if (order != null && order.lockInfo != null && order.lockInfo.isValid()) {

            // Only the first VIP order is used, and a recharge type must be selected. Otherwise
            // the method returns without tracking.
            if (!Util.isEmpty(order.lockInfo.mVipOrderList)) {
                VipOrderExt vipOrder = order.lockInfo.mVipOrderList.get(0);
                VipOrderRechargeBean type = order.lockInfo.getCurSelectedRechargeType();
                if (type == null) {
                    return;
                }
                AdStatistics.trackUnlock("内容解锁小会员", fragment.bookIdString, index, ReadAdManager.getInstance().getUnlockType(index), "");
                if (PluginRely.isLoginSuccess()) {
                    fragment.trackVipBuy(vipOrder, type.type);
                    fragment.showTip(vipOrder.cmdUrl, type.type, vipOrder.isContinue());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "开通会员");
                    // A logged-out user is sent to log in first. VipOrderTask receives this order
                    // and type for the step after login.
                    AccountHelper.loginWithCallback(APP.getCurrActivity(), bundle, new VipOrderTask(this, vipOrder, type), 500);
                }
            }
        }
    }

    @Override
    public void selectRechargeType(boolean isFirst) {
        int index = fragment.book.getCurrentChapterIndex() + 1;
        String key = fragment.bookIdString + index;
        ReadOrder order = BookBrowserPresenter.readOrderMap.get(key);
        if (order != null && order.lockInfo != null) {
            ArrayList<VipOrderRechargeBean> rechargeTypeList = order.lockInfo.mRechargeTypeList;
            // isFirst chooses entry 0, otherwise entry 1. The list must hold more entries than
            // that index, so selecting the second option needs at least two.
            if (rechargeTypeList != null && rechargeTypeList.size() > (isFirst ? 0 : 1)) {
                VipOrderRechargeBean type = rechargeTypeList.get(isFirst ? 0 : 1);
                // Choosing an option that is already selected changes nothing. Otherwise every
                // option is cleared, and only this one is marked with status 1.
                if (type.isSelected()) {
                    return;
                }
                order.lockInfo.resetRechargeTypeSelectedStatus();
                type.setSelectedStatus(1);
            }
        }
    }
}
