/*
 * Each start call sends one logout request on a new HttpChannel and passes the outcome to the
 * callback set beforehand.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

/** Tells the server the account logged out; the callback hears whether it answered. */
public class LogoutTask {

    static final String URL_LOGOUT = "/api/user/logout?";
    private LogoutCallback mCallback;

    public void setCallback(LogoutCallback callback) {
        mCallback = callback;
    }

    public void start() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((event, what, message) -> {
            if (mCallback != null) {
                // Only EVENT_RESPONSE counts as success; any other event reports false, and with
                // no callback the result is dropped.
                mCallback.onLogout(what == HttpChannel.EVENT_RESPONSE);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_LOGOUT));
    }
}
