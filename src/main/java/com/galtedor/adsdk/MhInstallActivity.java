/*
 * Shows a full-screen prompt that asks the user to allow installs from unknown sources before an
 * APK is installed. A caller starts it through skipMhInstallActivity with the APK path, and
 * onCreate stores that path and wires the two buttons. The confirm button opens this package's
 * unknown-sources setting with request code 100, and onActivityResult then passes the stored path
 * to ApkFileUtils.installApk and finishes. The close button, and a touch outside the window,
 * finish the screen without installing.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtedor.adsdk.comm.ApkFileUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class MhInstallActivity extends AppCompatActivity {
    /**
     * Filled from the "extra_path" extra in onCreate. It becomes null when the extra is missing,
     * and the isEmpty check in onActivityResult covers that case.
     */
    private String apkPath = "";

    /**
     * 前往设置未知来源应用安装
     */
    private void openUnknownSourcesSettings() {
        try {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            // Request code 100 is the value onActivityResult matches, so changing one without the
            // other means the install never starts. If the settings screen cannot be launched, the
            // error is only printed and the prompt stays open.
            startActivityForResult(intent, 100);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Keep
    public static void skipMhInstallActivity(Context context, String extraPath) {
        try {
            Intent intent = new Intent(context, MhInstallActivity.class);
            intent.putExtra("extra_path", extraPath);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start this screen. Without it that start would fail and be silently ignored by the
            // catch below.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            //积极处理，找不到activity直接忽略，不抛出异常
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The install is attempted whatever resultCode the settings screen returns, so backing out
        // of settings still calls installApk with the path.
        if(requestCode == 100){
            if (!TextUtils.isEmpty(apkPath))
            ApkFileUtils.installApk(getApplicationContext(), apkPath);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkPath = getIntent().getStringExtra("extra_path");
        //这个代码设置的是全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(true);//点击外部区域 关闭界面
        }
        setContentView(R.layout.mh_activity_install_layout);
        setFinishOnTouchOutside(true);//设置点击对话框外部是否可关闭(true可关闭)
        //处理View点击事件
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           @SensorsDataInstrumented
                                                           public void onClick(View v) {
                                                               openUnknownSourcesSettings();
                                                               SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                           }
                                                       }
        );
        findViewById(R.id.mh_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
