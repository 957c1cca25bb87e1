/* Stand-in for the JD ad SDK's entry (com.jd.ad.sdk.bl.initsdk.JADYunSdk): syncInit reports success to the app's callback when an app id was given, else failure. No ad service is behind it. */
package com.jd.ad.sdk.bl.initsdk;

import android.content.Context;
import android.text.TextUtils;

public class JADYunSdk {

    public static void syncInit(Context context, JADYunSdkConfig config, JADInitCallback callback) {
        if (TextUtils.isEmpty(config.appId)) {
            callback.onInitFailure(-1, "no app id");
        } else {
            callback.onInitSuccess();
        }
    }
}
