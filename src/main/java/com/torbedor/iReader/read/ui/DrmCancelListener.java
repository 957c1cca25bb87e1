/*
 * Closes the reader when the order-loading progress dialog is cancelled, unless the fragment is in
 * auto-order mode.
 */
package com.torbedor.iReader.read.ui;

import app.autobuy.DialogManager;

class DrmCancelListener extends DialogManager.DialogListener {
    final DrmFooterListener footerListener;

    DrmCancelListener(DrmFooterListener footerListener) {
        this.footerListener = footerListener;
    }

    @Override
    public void onCancel(Object object) {
        super.onCancel(object);
        if (!this.footerListener.fragment.autoOrder) {
            this.footerListener.fragment.finish();
        }
    }
}
