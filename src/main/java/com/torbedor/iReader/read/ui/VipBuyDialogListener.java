/*
 * Handles the buttons of the VIP purchase dialog shown by VipBuyDialogRunnable, reading the
 * fragment, the fee value and mask and the super VIP flag from that runnable. The positive button
 * opens the purchase page and records a buy click; the negative button records a cancel click only
 * for the super VIP dialog. Events go through Util.clickEvent with the same page fields as the
 * exposure event, so the block name tells the two dialogs apart.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {
    final VipBuyDialogRunnable runnable;

    VipBuyDialogListener(VipBuyDialogRunnable r){
        this.runnable = r;
    }

    @Override
    public void onEvent(int event, Object obj2) {
        switch (event) {

            // positive button
            case 11:
                // The VIP purchase page of fee type value & mask. Both were fixed when the runnable was
                // built.
                runnable.browser.jumpToPage(runnable.value & runnable.mask);

                // After the jump, the buy click is logged under the block name of the dialog that
                // was shown, the same name used for its exposure event.
                if (!runnable.superVip){
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = runnable.browser.mPresenter.getBookName();
                    data.page_key = runnable.browser.mPresenter.getPageKey();
                    data.cli_res_type = "buy";
                    data.block_type = "window";
                    data.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(data);

                } else {
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = runnable.browser.mPresenter.getBookName();
                    data.page_key = runnable.browser.mPresenter.getPageKey();
                    data.cli_res_type = "buy";
                    data.block_type = "window";
                    data.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(data);

                }

                break;
            // negative button
            case 12:

                // A cancel on the plain VIP dialog logs nothing; only the super VIP dialog records
                // it.
                if (runnable.superVip){
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = runnable.browser.mPresenter.getBookName();
                    data.page_key = runnable.browser.mPresenter.getPageKey();
                    data.cli_res_type = "cancel";
                    data.block_type = "window";
                    data.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(data);
                }

                break;

            default:
                break;
        }
    }
}
