// Stand-in for the Douyin open SDK's factory (closed login SDK, not served).
// The Douyin app is never there: every intent is reported as an error intent.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static DouYinOpenApi create(Activity activity) {
        return (intent, handler) -> {
            handler.onErrorIntent(intent);
            return false;
        };
    }
}
