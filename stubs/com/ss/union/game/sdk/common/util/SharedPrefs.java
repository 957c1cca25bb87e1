// Stand-in for the union-game SDK (com.ss.union.game.sdk): its ad module and app-log service are not here.
package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private final SharedPreferences sp;

    private SharedPrefs(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SharedPrefs open(String name) {
        return open(name, Context.MODE_PRIVATE);
    }

    /** null when no application context is there yet. */
    public static SharedPrefs open(String name, int mode) {
        Context c = AppContext.get();
        return c == null ? null : new SharedPrefs(c.getSharedPreferences(name, mode));
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
