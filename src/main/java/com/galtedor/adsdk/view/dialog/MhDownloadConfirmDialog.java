/*
 * Shows a download confirmation dialog, 84% of the screen width, whose message depends on whether
 * the device is on a mobile network, and forwards each tap on a button or link to one
 * ActionListener. onCreate inflates the layout, finds the name, version and publisher views and
 * wires cancel and confirm. bindDialogInfo then fills those views and wires the privacy,
 * permissions and app-info links, so it must run after onCreate (for example after show()), once
 * the views exist. The listener field is read only when a tap happens, so it can be set before or
 * after binding.
 */
package com.galtedor.adsdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtedor.adsdk.R;
import com.galtedor.adsdk.comm.NetworkUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class MhDownloadConfirmDialog extends Dialog {
    private TextView appNameView, appVersionView, appPublisherView;
    private ActionListener listener;

    public MhDownloadConfirmDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Null and empty values both become an empty string, so a view never keeps text from an
     * earlier bind.
     */
    private void setTextOrEmpty(TextView tv, String value) {
        if (TextUtils.isEmpty(value)) {
            tv.setText("");
        } else {
            tv.setText(value);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the click handlers on the three link views. The URL arguments are
     * captured by the handlers and read only when a link is tapped.
     */
    public void bindDialogInfo(String appName, String appVersion, String appPublisher,
                               final String privacy, final String permission1, final String permission2,
                               final String appInfo1, final String appInfo2) {
        setTextOrEmpty(appNameView, appName);
        setTextOrEmpty(appVersionView, appVersion);
        setTextOrEmpty(appPublisherView, appPublisher);

        findViewById(R.id.mh_privacy_detail_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPrivacyDetailClick(privacy);
                        }
                        // Runs on every tap, whether or not a listener is set.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        findViewById(R.id.mh_app_permissions_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (listener != null) {
                            // permission1 wins when it is non-empty and permission2 is only a
                            // fallback. If both are null or empty, the tap fires no callback.
                            if (!TextUtils.isEmpty(permission1)) {
                                listener.onPermissionsClick(permission1);
                            } else if (!TextUtils.isEmpty(permission2)) {
                                listener.onPermissionsClick(permission2);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

        findViewById(R.id.mh_app_info_detail_tv)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (listener != null) {
                            // Same fallback as the permissions link: appInfo1 first, then
                            // appInfo2, otherwise no callback.
                            if (!TextUtils.isEmpty(appInfo1)) {
                                listener.onAppInfoClick(appInfo1);
                            } else if (!TextUtils.isEmpty(appInfo2)) {
                                listener.onAppInfoClick(appInfo2);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mh_dialog_download_confirm_layout);

        // Replaces the window's default background with a fully transparent colour (0), so only
        // the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // The width is 84% of the display width in pixels, truncated: a display 1080 px wide gives
        // (int) 907.2 = 907.
        params.width = (int) (point.x * 0.84);
        getWindow().setAttributes(params);

        // 设置TextView内容
        TextView messageTextView = (TextView) findViewById(R.id.mh_message_tv);
        // The network is checked once, here. The confirm button reports this snapshot even if the
        // connection changes while the dialog is open.
        boolean is4G = false;
        if (NetworkUtil.isMobileNetwork(getContext())) {
            is4G = true;
            messageTextView.setText(R.string.mh_dialog_4g_content);
        } else {
            messageTextView.setText(R.string.mh_download_confirm_msg);
        }
        appNameView = (TextView) findViewById(R.id.mh_app_name_tv);
        appVersionView = (TextView) findViewById(R.id.mh_app_version_tv);
        appPublisherView = (TextView) findViewById(R.id.mh_app_publisher_tv);

        // 设置点击监听事件
        findViewById(R.id.mh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Copied into a final local so the anonymous click handler can capture it.
        final boolean finalIs4G = is4G;
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmClick(finalIs4G);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Callbacks for the dialog's five tappable views. The String arguments are the values passed
     * to bindDialogInfo, after the empty-value fallbacks above.
     */
    public interface ActionListener {
        /**
         * is4G is true when onCreate found a mobile network.
         */
        void onConfirmClick(boolean is4G);

        void onCancel();

        void onPrivacyDetailClick(String url);

        void onPermissionsClick(String url);

        void onAppInfoClick(String url);
    }
}
