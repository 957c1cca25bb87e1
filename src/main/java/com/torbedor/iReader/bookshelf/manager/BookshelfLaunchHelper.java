package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

/** What the shelf needs ready before the first or a later launch opens it. */
public class BookshelfLaunchHelper {

    public static String getDefaultTheme() {
        return "theme_white";
    }

    /** A new user starts on the shelf tab with the preference pages still to come. */
    public static void prepareForNewUser() {
        SPHelper.getInstance().setBoolean("enterBookStore", false);
        SPHelper.getInstance().setBoolean("sp_key_user_has_set_preference", false);
    }

    public static void prepareForOldUser() {
        SPHelper.getInstance().setInt("launch_count", SPHelper.getInstance().getInt("launch_count", 0) + 1);
    }
}
