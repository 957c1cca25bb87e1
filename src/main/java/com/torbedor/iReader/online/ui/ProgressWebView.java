package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torbedor.iReader.plugin.PluginRely;

/** A web page under a pull-to-refresh: the spinner shows while the page loads; a pull reloads it. */
public class ProgressWebView extends SwipeRefreshLayout {

    public interface WebScrollListener {
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    private final CustomWebView webView;

    public ProgressWebView(Context context) {
        super(context);
        webView = new CustomWebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
            }

            /** A link to one of the app's own pages (plugin://…) opens that page. */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("plugin://")) {
                    PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), url, null);
                    return true;
                }
                return false;
            }
        });
        addView(webView);
        setOnRefreshListener(webView::reload);
    }

    public CustomWebView getChildWebView() {
        return webView;
    }

    /** The page's name in the app ("mall": the welfare mall), told to accessibility. */
    public void setPageName(String pageName) {
        setContentDescription(pageName);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setWebViewEventListener(OnWebViewEventListener listener) {
        webView.eventListener = listener;
    }

    public void setH5NativeAdInterface(CustomWebView.IH5NativeAdInterface h5NativeAdInterface) {
        webView.h5NativeAdInterface = h5NativeAdInterface;
    }

    public void setScrollListener(WebScrollListener listener) {
        webView.scrollListener = listener;
    }

    /** Off: neither the page scrolls by touch nor a pull refreshes it. */
    public void setScrollEnabled(boolean enabled) {
        webView.scrollEnabled = enabled;
        setEnabled(enabled);
    }

    /** The page starts offset px below the top. */
    public void setOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }
}
