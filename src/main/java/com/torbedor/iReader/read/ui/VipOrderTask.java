/*
 * Records a VIP purchase event for the order, then shows the fragment's tip with the order's
 * command URL, the recharge type and the order's continue flag. The recharge bean's type feeds
 * both calls.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;

class VipOrderTask implements Runnable {
    final UnlockListener listener;
    final VipOrderExt orderExt;
    final VipOrderRechargeBean rechargeBean;

    VipOrderTask(UnlockListener listener, VipOrderExt vipOrderExt, VipOrderRechargeBean vipOrderRechargeBean) {
        this.listener = listener;
        this.orderExt = vipOrderExt;
        this.rechargeBean = vipOrderRechargeBean;
    }

    @Override
    public void run() {
        this.listener.fragment.trackVipBuy(this.orderExt, this.rechargeBean.type);

        this.listener.fragment.showTip(this.orderExt.cmdUrl, this.rechargeBean.type, this.orderExt.isContinue());
    }
}
