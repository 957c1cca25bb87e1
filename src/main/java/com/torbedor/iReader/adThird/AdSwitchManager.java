package com.torbedor.iReader.adThird;

import android.os.Bundle;

import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

/**
 * How each ad platform's SDK start is queued, as the ad module's config says (off when no module
 * answers): a switched-on platform is submitted, a priority one goes to the priority pool.
 */
public class AdSwitchManager {

    private static final AdSwitchManager sInstance = new AdSwitchManager();

    public static AdSwitchManager getInstance() {
        return sInstance;
    }

    public boolean isSwitchOn(String platform) {
        return ask("command_ad_sdk_switch_on", platform);
    }

    public boolean isPriorityInit(String platform) {
        return ask("command_ad_sdk_priority_init", platform);
    }

    private static boolean ask(String command, String platform) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", command);
        bundle.putString("ad_platform", platform);
        Bundle reply = proxy == null ? null : proxy.transact(bundle, null);
        return reply != null && reply.getBoolean(command);
    }
}
