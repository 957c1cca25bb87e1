package com.torbedor.iReader.app;

import android.content.Context;

/** Data the app keeps for the logged-in user only; cleared on logout. */
public class AppDataHelper {

    public static final String PREFS = "com.dj.sevenRead_user_data";

    public static void clear() {
        APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
