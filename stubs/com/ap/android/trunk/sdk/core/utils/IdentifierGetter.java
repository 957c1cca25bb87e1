// Stand-in for the AP ad SDK (com.ap.android.trunk.sdk): only the core parts its copied files call.
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

public class IdentifierGetter {
    public static int getIDIdentifier(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
