/*
 * Opens a web page in a dialog-styled activity with an optional title and a close button. launch
 * passes the URL and title as extras. onCreate makes the window full screen, creates a WebView in
 * code inside the layout's container, configures it and loads the URL. Links with a scheme other
 * than http or https are handed to another app, which closes the dialog. onDestroy detaches and
 * destroys the WebView before the activity ends.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.galtedor.adsdk.comm.CacheKeyUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;

public class WebViewDialogActivity extends AppCompatActivity {
    /**
     * Created in onCreate and set to null in onDestroy. The null check there covers the case where
     * onCreate never got this far.
     */
    private WebView webView;
    private RelativeLayout webViewContainer;

    /**
     * Either extra may be null. A null or empty title keeps the layout's own title text, and the
     * URL is passed to loadUrl unchanged.
     */
    public static void launch(Context ctx, String urlLink, String title) {
        Intent intent = new Intent(ctx, WebViewDialogActivity.class);
        intent.putExtra("click_url", urlLink);
        intent.putExtra("extra_title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int sdk = Build.VERSION.SDK_INT;
            // On API 21 and later the content is laid out behind a transparent navigation bar. On
            // API 19 and 20 only the translucent navigation flag exists. Any failure here is
            // printed, and the page still loads.
            if (sdk >= 21) {
                Window w = getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setNavigationBarColor(Color.TRANSPARENT);
            } else if (sdk >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        String urlLink = intent.getStringExtra("click_url");
        String dialogTitle = intent.getStringExtra("extra_title");

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 11) {
            this.setFinishOnTouchOutside(true);//点击外部区域 关闭界面
        }
        setContentView(R.layout.mh_activity_webview_dialog_layout);
        //获取布局文件中view 并且处理点击事件
        webViewContainer = findViewById(R.id.webView_contain);
        findViewById(R.id.mh_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if(!TextUtils.isEmpty(dialogTitle)){
            TextView tv =findViewById(R.id.mh_dialog_title);
            tv.setText(dialogTitle);
        }

        //动态向RelativeLayout中添加WebView，并设置
        webView = new WebView(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webViewContainer.addView(webView);
        //开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        webView.getSettings().setJavaScriptEnabled(true);  //表示支持js
        webView.getSettings().setBuiltInZoomControls(false); //设置是否出现缩放工具
        webView.getSettings().setUseWideViewPort(true);//支持viewport
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each load go to the network and not use the HTTP cache. With file
        // access disabled just above, file: URLs are not loaded.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置在js中调用window.open时的行为
        webView.getSettings().setDefaultTextEncodingName("utf-8"); //设置编码格式
        webView.getSettings().setDomStorageEnabled(true);//开启DOM存储
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page pull in HTTP resources. The setting exists
        // only from API 21.
        if (currentapiVersion >= 21) {
            //允许在WebView中加载Https和Http混合内容
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // On API 11 to 16 the platform adds these named JavaScript objects to every WebView, and
        // removing them keeps page scripts from reaching them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //移除系统默认注入的JavaScript接口
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        // Pinned at 100 percent so that the user's system font scale does not enlarge the page
        // text.
        webView.getSettings().setTextZoom(100);//设置默认字体的大小
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning false lets the WebView load http and https links itself. Any other
                // scheme, for example a tel: link, is tried as an ACTION_VIEW intent. If an app
                // resolves it, that app opens and the dialog finishes; otherwise the tap does
                // nothing. Returning true in both cases stops the WebView from loading that
                // scheme.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if(CacheKeyUtil.canResolveIntent(getApplicationContext(),intent)) {
                    startActivity(intent);
                    finish();
                }
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
            }
        });
        Map<String, String> extraHeaders = new HashMap<>();
        // The first page request is sent with an X-Requested-With header whose value is the empty
        // string.
        extraHeaders.put("X-Requested-With", "");
        webView.loadUrl(urlLink, extraHeaders);
        // The tracking helper gets the same URL and headers after the load has already started, so
        // it records the load and does not perform it.
        SensorsDataAutoTrackHelper.loadUrl2(webView, urlLink, extraHeaders);
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent, stopped, stripped of JavaScript and history,
        // then destroyed. Every error is swallowed so that super.onDestroy always runs.
        try {
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.setVisibility(View.GONE);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.removeAllViews();
                try {
                    webView.destroy();
                } catch (Throwable ex) {
                }
                webView = null;
            }
        } catch (Exception e) { /* ignore */ }
        super.onDestroy();
    }
}
