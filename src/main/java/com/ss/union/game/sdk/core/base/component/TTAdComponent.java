/*
 * Links the core to a separate ad module by calling its classes by name through Reflect, so the
 * core code never references them directly. init passes the ad app ID, app name, device ID and
 * debug flag to the ad module's init together with the caller's callback. It then registers a
 * listener so each later device-ID change is pushed to the ad module through syncDidToAd. Each
 * ReflectException is logged; only init also reports it, through the callback.
 */
package com.ss.union.game.sdk.core.base.component;

import android.support.annotation.NonNull;

import com.ss.union.game.sdk.common.util.reflect.Reflect;
import com.ss.union.game.sdk.common.util.reflect.ReflectException;
import com.ss.union.game.sdk.core.applog.AppLogIdUpdateListener;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;

final public class TTAdComponent {
    final static private String CLASS_LG_AD_INIT = "com.ss.union.game.sdk.ad.LGAdInit";
    final static private String CLASS_LG_AD_MANAGER = "com.ss.union.game.sdk.ad.LGAdManager";

    private TTAdComponent() {

    }

    /**
     * Calls LGAdManager.getMediationAdService().getSDKVersion() by reflection and returns an empty
     * string when any step throws ReflectException.
     */
    public static String getSDKVersion() {
        try {
            return (String) Reflect.from(CLASS_LG_AD_MANAGER)
                    .call("getMediationAdService")
                    .call("getSDKVersion")
                    .get();
        } catch (ReflectException e) {
            LogCoreUtils.logInit("Ad component reflect exception. getSDKVersion()" + android.util.Log.getStackTraceString(e));
        }
        return "";
    }

    public static void init(@NonNull AdInitCallback adInitCallback) {
        try {
            Reflect adInit = Reflect.from(CLASS_LG_AD_INIT);
            adInit.call("init", AppIdManager.adAppID(), ConfigManager.AppConfig.appName(), AppLogManager.getInstance().getDid(), ConfigManager.AppConfig.isDebug(), adInitCallback);
        } catch (ReflectException e) {
            LogCoreUtils.logInit("Ad component reflect exception. init() " + android.util.Log.getStackTraceString(e));
            // Reports the reflective failure through the callback with code -1, so the caller
            // learns that init did not reach the ad module.
            adInitCallback.fail(-1, e.getMessage());
        }

        // Registered even when the init call failed, so later device-ID changes are still
        // forwarded; only the did is passed on and odid is ignored.
        AppLogManager.getInstance().registerIdUpdateListener(new AppLogIdUpdateListener() {
            @Override
            public void onIdChanged(String did,String odid) {
                syncDidToAd(did);
            }
        });
    }

    private static void syncDidToAd(String did) {
        try {
            Reflect adInit = Reflect.from(CLASS_LG_AD_INIT);
            adInit.call("syncDidToAd", did);
        } catch (ReflectException e) {
            LogCoreUtils.logInit("Ad component reflect exception. syncDidToAd() " + android.util.Log.getStackTraceString(e));
        }
    }
}
