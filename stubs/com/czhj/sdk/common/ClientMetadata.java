// Stand-in for the Sigmob common module's ClientMetadata (user id and view ids).
package com.czhj.sdk.common;

import android.view.View;

public class ClientMetadata {
    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }
}
