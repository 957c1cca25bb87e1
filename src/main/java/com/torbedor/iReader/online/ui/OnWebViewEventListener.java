package com.torbedor.iReader.online.ui;

/** Hears a web page's events; what 4: the page's title (msg: String). */
public interface OnWebViewEventListener {

    void onWebViewEvent(CustomWebView v, int what, Object msg);
}
