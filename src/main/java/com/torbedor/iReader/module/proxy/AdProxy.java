package com.torbedor.iReader.module.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;

/**
 * The host's door to the ad module: a command goes in a Bundle ("transact_command"). No ad module
 * is installed in this build, so a query answers null and a callback hears at once that there is
 * no ad ("ad_error").
 */
public class AdProxy implements Proxy {

    public String getModuleId() {
        return "ad";
    }

    /** The module's view for the position ("SCREEN": the splash); null, as no ad module is installed. */
    public IAdView getAdView(Context context, Handler handler, String position) {
        return null;
    }

    /** Asks the module for the user's ad strategy; without a module the callback hears "no ad". */
    public void loadAdStrategy(String userName, Callback callback) {
        transact(new Bundle(), callback);
    }

    public Bundle transact(Bundle bundle, Callback callback) {
        if (callback != null) {
            Bundle reply = new Bundle();
            reply.putString("ad_error", "no ad module");
            callback.onReply(reply);
        }
        return null;
    }
}
