/*
 * Lets extension code log at info level through the SDK's Logger.
 */
package com.galtedor.adsdk.ext;

import com.galtedor.adsdk.comm.Logger;

public class MhExtSdk {

    public static void logi(String tag, String msg) {
        Logger.info(tag, msg);
    }
}
