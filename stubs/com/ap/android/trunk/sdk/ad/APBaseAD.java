// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.ad;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class APBaseAD {
    /** Debug override: ad type to the ad platforms it may use. */
    public static final Map<String, List<String>> i = new ConcurrentHashMap<>();
}
