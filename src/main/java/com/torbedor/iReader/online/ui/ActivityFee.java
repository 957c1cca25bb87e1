package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.torbedor.iReader.app.URL;

/**
 * The fee (VIP) page: shows the fee URL ("feeUrl") in a WebView. Billing can't be had in this
 * build, so the page is only shown and nothing becomes paid.
 */
public class ActivityFee extends Activity {

    /** Opens the page; a requestCode >= 0 asks for a result. The bundle's extras go along. */
    public static void V(Activity activity, String url, int requestCode, boolean showVideoDialog, boolean needAutoTts, int startFrom, Bundle bundle) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("feeUrl", url);
        intent.putExtra("start_from", startFrom);
        intent.putExtra("param_close_fee_is_show_video_dialog", showVideoDialog);
        intent.putExtra("need_auto_tts", needAutoTts);
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("feeUrl");
        if (url != null) {
            webView.loadUrl(url.startsWith("/") ? URL.appendURLParam(URL.getServer() + url) : url);
        }
    }
}
