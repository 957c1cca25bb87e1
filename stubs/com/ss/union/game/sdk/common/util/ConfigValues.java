// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.common.util;

import android.content.Context;

/** The game's settings, read from its string and bool resources by name. */
public class ConfigValues {
    public static String getString(String name) {
        return getString(name, "");
    }

    public static String getString(String name, String def) {
        Context c = AppContext.get();
        int id = c == null ? 0 : c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id == 0 ? def : c.getString(id);
    }

    public static boolean getBoolean(String name, boolean def) {
        Context c = AppContext.get();
        int id = c == null ? 0 : c.getResources().getIdentifier(name, "bool", c.getPackageName());
        return id == 0 ? def : c.getResources().getBoolean(id);
    }
}
