package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;

/** The unlock panels' buttons: ad wall, video, gold, gift, VIP and the VIP way to pay. */
interface UnlockActionListener {
    void unlockByAdWall(View anchor, ReadOrder order, Bundle bundle);

    void unlockByVideoAd(LockInfo lockInfo, int source);

    void unlockByGiftAdWall(View anchor, ReadOrder order, Bundle bundle);

    void unlockByGold(LockInfo lockInfo);

    void unlockByGift(LockInfo lockInfo);

    void clickOpenVip();

    void unlockByVipMembership();

    void selectRechargeType(boolean isFirst);
}
