/*
 * GET request that uses the default timeout, because -1 makes getTimeout return 4000. Its result
 * is the response body decoded as UTF-8 text, or, if reading the body fails, the IOException,
 * which is first logged as a warning.
 */
package com.ap.android.trunk.sdk.core.utils.http.request;

import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.IOException;

import network.HttpCallback;

import okhttp3.Response;

@Keep
public class SimpleGetRequest extends APRequest<String, Void> {

    public static final String TAG = "SimpleGetRequest";

    public SimpleGetRequest(String baseUrl, HttpCallback<String> listener) {
        super(baseUrl, null, Method.GET, false, -1, listener);
    }

    @Override
    public ParsedResponse<String> parseResponse(Response response) {
        try {
            return ParsedResponse.create(new String(response.body().bytes(), "utf-8"), null);
        } catch (IOException e) {
            LogUtils.w(TAG, "error occured while trying to parse response ", e);
            return ParsedResponse.create(null, e);
        }
    }
}
