/*
 * Passes the ad-wall check reply for the VIP time-up dialog to AdWallUpdateTask on the UI thread.
 * It also hands over the dialog's manager, its two buttons, its text view and the free-duration
 * bundle, so the views change only on the UI thread.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;

class AdWallReplyCallback implements Callback {
    final TtsTimeDialogManager manager;
    final TextView leftBtn;
    final TextView rightBtn;
    final TextView contentView;
    /**
     * Free-duration params taken when the dialog was built; when null, AdWallUpdateTask never
     * offers the video option.
     */
    final Bundle bundle;

    AdWallReplyCallback(TtsTimeDialogManager manager, TextView leftBtn, TextView rightBtn, TextView contentView, Bundle bundle) {
        this.manager = manager;
        this.leftBtn = leftBtn;
        this.rightBtn = rightBtn;
        this.contentView = contentView;
        this.bundle = bundle;
    }

    @Override
    public void onReply(Bundle bundle, Object... objects) {
        IreaderApplication.getInstance().runOnUiThread(new AdWallUpdateTask(this, bundle));
    }
}
