package com.galtedor.adsdk.comm;

import android.content.Context;

public class UidUtils {

    /** The Linux user id the app runs under. */
    public static int getUid(Context context) {
        return context.getApplicationInfo().uid;
    }
}
