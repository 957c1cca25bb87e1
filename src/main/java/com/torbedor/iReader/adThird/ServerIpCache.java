/*
 * Keeps the client IP reported by the server in memory and in SPHelper under "Ip", refreshing it
 * with an asynchronous HTTP request. loadCachedIp seeds the value from storage and starts a
 * refresh; getIp returns the current value at once.
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerIpCache {

    private static String cachedIp = "";

    static void onResponse(String response) {
        parseResponse(response);
    }

    /**
     * With no cached value, the first call returns "" and starts a refresh, so only later calls
     * see the fetched address.
     */
    public static String getIp() {
        if (TextUtils.isEmpty(cachedIp)) {
            requestIp();
        }
        return cachedIp;
    }

    public static void loadCachedIp() {
        cachedIp = SPHelper.getInstance().getString("Ip", cachedIp);
        requestIp();
    }

    private static void parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(response);
            // optInt gives 0 when code is missing, so a response without a code field counts as
            // success.
            int code = jo.optInt("code");
            if (code == 0) {
                saveIp(jo.optString("body"));
            }
        } catch (JSONException e) {
        }
    }

    private static void requestIp() {
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int tag, Object msg) {
                // Only tag 5 events are read as a response body; all other events are ignored.
                if (tag == 5) {
                    onResponse((String) msg);
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_CLIENT_ADDR);
        ch.getUrlString(url);
    }

    private static void saveIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        // Empty or unchanged values are skipped, so storage is written only when the address
        // changes.
        if (ip.equals(cachedIp)) {
            return;
        }
        cachedIp = ip;
        SPHelper.getInstance().setString("Ip", cachedIp);
    }
}
