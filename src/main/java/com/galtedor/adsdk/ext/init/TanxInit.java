package com.galtedor.adsdk.ext.init;

import android.content.Context;

import com.alimm.tanx.ui.TanxSdk;
import com.galtedor.adsdk.ext.model.AdSdkParams;

/** Starts the Tanx SDK once, with the app id the first load carries. */
public class TanxInit {
    private static boolean started;

    public static synchronized void init(Context context, AdSdkParams params) {
        if (!started) {
            TanxSdk.init(context.getApplicationContext(), params.getAppId());
            started = true;
        }
    }
}
