/* Stand-in for the Tanx ad SDK's entry (com.alimm.tanx.ui.TanxSdk): its loader finds no ad. */
package com.alimm.tanx.ui;

import android.content.Context;

import com.alimm.tanx.core.ad.listener.ITanxAdLoader;

public class TanxSdk {
    private static final Manager manager = new Manager();

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void init(Context context, String appId) {
    }

    public static Manager getSDKManager() {
        return manager;
    }

    public static class Manager {
        public ITanxAdLoader createAdLoader(Context context) {
            return new ITanxAdLoader.NoAdLoader();
        }
    }
}
