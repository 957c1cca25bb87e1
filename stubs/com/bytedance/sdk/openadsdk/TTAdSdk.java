/* Stand-in for the Pangle (CSJ) ad SDK's entry (com.bytedance.sdk.openadsdk.TTAdSdk): init keeps the config; start answers later on the main thread: success once init had an app id, else failure. No ad service is behind it. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    private static TTAdConfig config;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        final boolean ready = config != null && !TextUtils.isEmpty(config.appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                callback.success();
            } else {
                callback.fail(-1, "init was not called with an app id");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
