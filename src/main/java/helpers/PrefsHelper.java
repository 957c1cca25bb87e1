/*
 * Wraps one private SharedPreferences file with getters and setters, and every write commits with
 * apply.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. */
public class PrefsHelper {
    private final SharedPreferences sp;

    public PrefsHelper(Context context) {
        sp = context.getSharedPreferences("ap_sdk_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        // Reading a key stored as another type throws ClassCastException, for example after putInt
        // on the same key.
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a following getString sees the value, while the disk
        // write happens later.
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        sp.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
