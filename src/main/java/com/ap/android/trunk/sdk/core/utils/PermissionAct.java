/*
 * Invisible activity that asks the user for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE and then
 * closes. start launches it with type DEFAULT_TYPE. onCreate hides the window, keeps the intent,
 * creates a PermissionUtils helper and calls handleIntent, which starts the request for that type.
 * The system's answer reaches the helper through onRequestPermissionsResult, and both of the
 * helper's callbacks finish the activity.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import util.PermissionUtils;

/**
 * 权限申请界面
 */
public class PermissionAct extends Activity {

    public static final String TAG = "PermissionAct";

    /**
     * onNewIntent replaces this, but handleIntent runs only from onCreate, so a new intent sent to
     * a live instance starts no request.
     */
    public Intent intent;
    public PermissionUtils permissionHelper;

    public static final int DEFAULT_TYPE = 0x000000;

    private void handleIntent() {
        try {
            int type = intent.getIntExtra("type", DEFAULT_TYPE);
            if (type == DEFAULT_TYPE) {
                requestPermissions();
            }
        } catch (Exception e) {
            // Any failure while reading the intent closes the activity instead of leaving an
            // invisible window open.
            finish();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PermissionAct.class);
        // Needed because the context may not be an Activity; starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", DEFAULT_TYPE);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Zero alpha makes this window invisible, so only the system permission dialog shows.
        layoutParams.alpha = 0f;
        window.setAttributes(layoutParams);

        this.intent = getIntent();
        permissionHelper = new PermissionUtils();

        if (getIntent() != null) {
            handleIntent();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            this.intent = intent;
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            CoreUtils.handleExceptions(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the helper so that its callback can finish the activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void requestPermissions() {
        // Runtime permission requests exist from API 23; below that, permissions are granted at
        // install, so the activity just closes.
        if (Build.VERSION.SDK_INT >= 23) {
            permissionHelper.requestPermissions(this, 10001
                    , new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            LogUtils.v(TAG, "APSDK permission authorization succeeded.");
                            PermissionAct.this.finish();
                        }

                        @Override
                        public void onPermissionDenied() {
                            LogUtils.v(TAG, "APSDK permission authorization failed.");
                            PermissionAct.this.finish();
                        }
                    }, Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            PermissionAct.this.finish();
        }
    }
}
