package com.torbedor.iReader.DB;

/** Key-value store shared with the modules; the same store as SPHelper. */
public class SharedPrefsManager {

    private static final SharedPrefsManager sInstance = new SharedPrefsManager();

    public static SharedPrefsManager getInstance() {
        return sInstance;
    }

    public void putString(String key, String value) {
        SPHelper.getInstance().setString(key, value);
    }
}
