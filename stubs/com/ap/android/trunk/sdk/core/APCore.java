// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core;

import android.content.Context;

/** The SDK's context and the app id, channel and token it was started with (none here). */
public class APCore {
    private static Context context;
    public static String appId = "";
    public static String channel = "";
    public static String token = "";

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context o() {
        return context;
    }

    public static String m() {
        return appId;
    }

    public static String n() {
        return channel;
    }

    public static String p() {
        return token;
    }
}
