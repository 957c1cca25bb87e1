/*
 * Stand-in for the analytics SDK's auto-track hooks (see SensorsDataAPI): a click is recorded as an
 * $AppClick event; page hooks and the WebView bridge only do what the app would see (loadUrl2 loads).
 */
package com.torbedor.analytics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.Map;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
        JSONObject p = new JSONObject();
        try {
            p.put("$element_type", view == null ? null : view.getClass().getSimpleName());
            p.put("$element_id", view == null || view.getId() == View.NO_ID ? null : view.getId());
        } catch (Exception ignored) {
        }
        SensorsDataAPI.sharedInstance().track("$AppClick", p);
    }

    public static void trackMenuItem(MenuItem item) {
        JSONObject p = new JSONObject();
        try {
            p.put("$element_content", item == null ? null : String.valueOf(item.getTitle()));
        } catch (Exception ignored) {
        }
        SensorsDataAPI.sharedInstance().track("$AppClick", p);
    }

    public static void loadUrl2(WebView webView, String url, Map<String, String> headers) {
        if (webView != null) {
            webView.loadUrl(url, headers);
        }
    }

    public static void trackFragmentResume(Object fragment) {
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void onFragmentViewCreated(Object fragment, View view, Bundle savedInstanceState) {
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
