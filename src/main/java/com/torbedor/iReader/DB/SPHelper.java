/*
 * Wraps one SharedPreferences file, named at construction, behind typed getters and setters; the
 * singleton uses the main file name, and SPHelperTemp passes its own through the protected
 * constructor. Each call looks the file up again from the application context, and every setter
 * saves with apply(), which updates memory at once and writes to disk in the background.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/** The app's main key-value store. */
public class SPHelper {

    private static volatile SPHelper sInstance;
    private final String mName;

    protected SPHelper(String name) {
        mName = name;
    }

    public static SPHelper getInstance() {
        if (sInstance == null) {
            synchronized (SPHelper.class) {
                if (sInstance == null) {
                    sInstance = new SPHelper("com.dj.sevenRead_preferences_main");
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        // Context.getSharedPreferences returns the same cached instance per name within a process,
        // so repeated lookups share state.
        return APP.getAppContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** Whether readers' ideas show on the page. */
    public boolean getIdeaSwitch() {
        // Defaults to true, so ideas show until the switch is first turned off.
        return getBoolean("idea_switch", true);
    }

    public void setIdeaSwitch(boolean show) {
        setBoolean("idea_switch", show);
    }
}
