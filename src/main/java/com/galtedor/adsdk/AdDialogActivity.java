/*
 * Shows the download-confirm dialog for the DownloadInfo2 passed in the intent, filled from the
 * status info's app details or, without them, only the title. Confirm hands the info to
 * AdDownloadManager and closes the activity; cancel, back and a missing extra all just finish. The
 * privacy, permission and app-info links open in the web view screen while this activity stays
 * beneath.
 */
package com.galtedor.adsdk;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtedor.adsdk.base.AdDownloadInfo;
import com.galtedor.adsdk.base.DownloadInfo2;
import com.galtedor.adsdk.download.AdDownloadManager;
import com.galtedor.adsdk.view.dialog.MhDownloadConfirmDialog;

/** Asks before a download on a mobile network (extra download_info): confirm starts it. */
public class AdDialogActivity extends AppCompatActivity implements MhDownloadConfirmDialog.ActionListener {
    private DownloadInfo2 info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (DownloadInfo2) getIntent().getSerializableExtra("download_info");
        // Without the extra there is nothing to download, so the activity closes before any dialog
        // appears.
        if (info == null) {
            finish();
            return;
        }
        MhDownloadConfirmDialog dialog = new MhDownloadConfirmDialog(this);
        dialog.setActionListener(this);
        // Cancelling by back or an outside touch also ends the activity, so no empty screen is
        // left.
        dialog.setOnCancelListener(d -> finish());
        dialog.show();
        AdDownloadInfo s = info.getStatusInfo();
        if (s != null) {
            dialog.bindDialogInfo(s.appName, s.appVersion, s.publisher, s.privacyUrl, s.permissionUrl, s.permission, s.appInfoUrl, s.appInfo);
        } else {
            dialog.bindDialogInfo(info.getTitle(), null, null, null, null, null, null, null);
        }
    }

    @Override
    public void onConfirmClick(boolean is4G) {
        AdDownloadManager.getInstance().startDownload(info, true);
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onPrivacyDetailClick(String url) {
        WebViewDialogActivity.launch(this, url, null);
    }

    @Override
    public void onPermissionsClick(String url) {
        WebViewDialogActivity.launch(this, url, null);
    }

    @Override
    public void onAppInfoClick(String url) {
        WebViewDialogActivity.launch(this, url, null);
    }
}
