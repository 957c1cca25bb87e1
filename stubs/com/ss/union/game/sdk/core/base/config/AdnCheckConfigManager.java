// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.core.base.config;

import org.json.JSONObject;

/** Keeps the ad-network check section of the game options. */
public class AdnCheckConfigManager {
    private static volatile JSONObject config;

    public static void parse(JSONObject data) {
        if (data != null) config = data;
    }
}
