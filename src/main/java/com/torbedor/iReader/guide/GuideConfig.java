package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelper;

/** Which first-use guides are still to show. */
public class GuideConfig {

    public static boolean isEnabled() {
        return SPHelper.getInstance().getBoolean("guide_enabled", true);
    }

    /** A new user has not yet gone through the gender/preference pick. */
    public static boolean isNewUser() {
        return !SPHelper.getInstance().getBoolean("guide_select_shown", false);
    }

    public static void markSelectShown() {
        SPHelper.getInstance().setBoolean("guide_select_shown", true);
    }

    /** True the first time a guide is asked for, then never again. */
    public static boolean needShow(String guide) {
        if (!isEnabled() || SPHelper.getInstance().getBoolean(guide, false)) {
            return false;
        }
        SPHelper.getInstance().setBoolean(guide, true);
        return true;
    }
}
