/*
 * Builds and shows the VIP or super VIP purchase dialog on the fragment's activity and logs its
 * exposure. The constructor fixes the fragment, the fee value and mask and the super VIP flag, and
 * VipBuyDialogListener reads them back when a button is pressed. superVip picks the tip text, the
 * title and the block name of the statistics events.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogRunnable implements Runnable {

    final BookBrowserFragment browser;
    final int  value ;
    final int  mask ;
    final boolean superVip ;


    VipBuyDialogRunnable(BookBrowserFragment browser,int value,int mask,boolean superVip){
        this.browser = browser;
        this.value = value;
        this.mask = mask;
        this.superVip = superVip;
    }

    @Override
    public void run() {
        // The activity must be an ActivityBase, or the cast throws ClassCastException.
        AlertDialogController controller = ((ActivityBase) browser.getActivity()).getAlertDialogController();
        ViewGroup vContentView = (ViewGroup) LayoutInflater.from(browser.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(vContentView);
        TextView tv = (TextView) vContentView.findViewById(R.id.alert_vip_buy);
        // Button events go to VipBuyDialogListener, which reads this runnable's fields.
        controller.setListener(new VipBuyDialogListener(this));

        tv.setText(superVip?browser.getString(R.string.super_vip_buy_tip): browser.getString(R.string.vip_buy_tip));
        // The title follows superVip, while the two button labels are the same for both dialogs.
        controller.showDialog(browser.getActivity(), vContentView, superVip?browser.getString(R.string.super_vip_buy_title): browser.getString(R.string.vip_buy_title), browser.getString(R.string.cancel), browser.getString(R.string.vip_buy_yes), true);

        // The exposure event uses the same page fields the listener sends on click, with
        // cli_res_type set to expose.
        if (!superVip){
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = browser.mPresenter.getBookName();
            data.page_key = browser.mPresenter.getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "vip购买书籍弹窗";
            Util.showEvent(data);
        } else{
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = browser.mPresenter.getBookName();
            data.page_key = browser.mPresenter.getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "svip购买书籍弹窗";
            Util.showEvent(data);
        }
    }
}
