/*
 * Builds an IntentFilter holding each given action; passing none gives an empty filter.
 */
package com.torbedor.iReader.app;

import android.content.IntentFilter;

/** Broadcast actions. */
public class ACTION {

    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
