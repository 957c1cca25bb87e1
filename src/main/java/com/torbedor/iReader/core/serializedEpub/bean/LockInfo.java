package com.torbedor.iReader.core.serializedEpub.bean;

import java.util.ArrayList;

/**
 * How a locked chapter can be unlocked: its price, the user's gold (amount) against the gold it
 * costs (goldNum), chapters per video, the VIP orders with their ways to pay, and the ad-wall
 * configs. goldType 2 is cash, counted in fen.
 */
public class LockInfo {
    public String orderId;
    public String bookPrice;
    public int amount;
    public int goldNum;
    public int goldType;
    public int lockNum;
    public int unLockCountVideo;
    public int largessNum;
    public String jsonAdWallConfig;
    public String jsonLockGoldAdWallConfig;
    public ArrayList<VipOrderExt> mVipOrderList;
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList;

    public boolean isValid() {
        return orderId != null && !orderId.isEmpty();
    }

    public boolean isCashType() {
        return goldType == 2;
    }

    public VipOrderRechargeBean getCurSelectedRechargeType() {
        if (mRechargeTypeList != null) {
            for (VipOrderRechargeBean bean : mRechargeTypeList) {
                if (bean.isSelected()) {
                    return bean;
                }
            }
        }
        return null;
    }

    public void resetRechargeTypeSelectedStatus() {
        if (mRechargeTypeList != null) {
            for (VipOrderRechargeBean bean : mRechargeTypeList) {
                bean.setSelectedStatus(0);
            }
        }
    }

    private String money(int value) {
        return isCashType() ? String.format(java.util.Locale.US, "%.2f元", value / 100f) : value + "金币";
    }

    public String getVideoBtnStr() {
        return "看视频解锁";
    }

    public String getVideoCoinStr() {
        return getVideoCoinStr(false);
    }

    /** "看1次解锁N章" (through the ad wall: "浏览1次解锁N章"). */
    public String getVideoCoinStr(boolean adWall) {
        return (adWall ? "浏览1次解锁" : "看1次解锁") + unLockCountVideo + "章";
    }

    public String getVideoBtnAdWallStr(int rewardCount) {
        return "浏览资讯解锁" + (rewardCount > 0 ? rewardCount + "章" : "");
    }

    public String getCoinTitleStr() {
        return money(goldNum) + "解锁本章";
    }

    public String getAmountStr() {
        return "余额：" + money(amount);
    }

    /** Enough gold unlocks; otherwise the button offers to earn more. */
    public String getCoinBtnStr() {
        return amount >= goldNum ? (isCashType() ? "用现金解锁" : "用金币解锁") : "赚更多金币";
    }

    public String getVipSubTitleStr() {
        return mVipOrderList == null || mVipOrderList.isEmpty() ? "" : mVipOrderList.get(0).name;
    }

    public String getLargessBtnStr() {
        return "赠送解锁" + (largessNum > 0 ? largessNum + "章" : "");
    }
}
