/*
 * Passes the ad-wall check reply for the AD_WALL time-up dialog to AdWallStateTask on the UI
 * thread. It also hands over the manager, the free-duration bundle and the six views that task
 * fills: title, content, tip and the ad-wall, video and membership buttons.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallStateCallback implements Callback {
    final TtsTimeDialogManager manager;
    /**
     * Free-duration params taken when the dialog was built; AdWallStateTask reads the video unlock
     * minutes from it and offers video only when it is non-null.
     */
    final Bundle bundle;
    final TextView titleView;
    final TextView contentView;
    final TextView tipView;
    final TextView adWallBtn;
    final TextView watchAdBtn;
    final TextView buyVipBtn;

    AdWallStateCallback(TtsTimeDialogManager manager, Bundle bundle, TextView titleView, TextView contentView, TextView tipView, TextView adWallBtn, TextView watchAdBtn, TextView buyVipBtn) {
        this.manager = manager;
        this.bundle = bundle;
        this.titleView = titleView;
        this.contentView = contentView;
        this.tipView = tipView;
        this.adWallBtn = adWallBtn;
        this.watchAdBtn = watchAdBtn;
        this.buyVipBtn = buyVipBtn;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        IreaderApplication.getInstance().runOnUiThread(new AdWallStateTask(this, bundle));
    }
}
