/* Stand-in for the Noah ad SDK's entry (com.noah.api.NoahSdk): init takes the settings; there is no ad service behind it and no callback to answer. */
package com.noah.api;

import android.app.Application;

public class NoahSdk {

    public static void init(Application application, NoahSdkConfig config, GlobalConfig globalConfig) {
    }
}
