/*
 * Installs a downloaded APK without any UI of its own: createIntent builds the intent with the
 * file path, and onCreate passes that path to ApkFileUtils and then finishes.
 */
package com.galtedor.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtedor.adsdk.comm.ApkFileUtils;

/** Opened from the download-complete notification: installs the downloaded APK. */
public class InstallAppDialogActivity extends Activity {

    public static Intent createIntent(Context context, int notifyId, String iconUrl, String title, String pkg, String filePath) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a notification's, start this
        // activity.
        return new Intent(context, InstallAppDialogActivity.class)
                .putExtra("extra_path", filePath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("extra_path");
        if (path != null) {
            ApkFileUtils.installApk(getApplicationContext(), path);
        }
        finish();
    }
}
