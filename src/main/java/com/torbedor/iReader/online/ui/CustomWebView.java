/*
 * A WebView with JavaScript on that reports outward through package fields, which ProgressWebView
 * sets. It sends the page title to the event listener as event 4. It sends each scroll change to
 * the native-ad layer and the scroll listener. It lets the host block scrolling by touch.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The app's WebView: JavaScript on; tells its listener the page title and its host the scrolls. */
public class CustomWebView extends WebView {

    /** The native layer over an H5 page follows its scrolls. */
    public interface IH5NativeAdInterface {
        /**
         * offsetY is this step's vertical change, scrollY minus oldScrollY, so it is negative
         * while the page scrolls up.
         */
        void onScrollAfterFling(int scrollX, int scrollY, int offsetY, int oldScrollY);
    }

    OnWebViewEventListener eventListener;
    IH5NativeAdInterface h5NativeAdInterface;
    ProgressWebView.WebScrollListener scrollListener;
    /**
     * Starts true. While false, onTouchEvent refuses move events.
     */
    boolean scrollEnabled = true;

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (eventListener != null) {
                    eventListener.onWebViewEvent(CustomWebView.this, 4, title);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: a scroll from 120 to 150 passes offsetY 30 and oldScrollY 120 to the ad layer,
        // then 150 and 120 to the scroll listener.
        if (h5NativeAdInterface != null) h5NativeAdInterface.onScrollAfterFling(l, t, t - oldt, oldt);
        if (scrollListener != null) scrollListener.onScrollChanged(t, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, a move returns false without reaching the WebView, so the page can't
        // be dragged. Downs and ups still go through, so taps keep working.
        return (scrollEnabled || event.getActionMasked() != MotionEvent.ACTION_MOVE) && super.onTouchEvent(event);
    }
}
