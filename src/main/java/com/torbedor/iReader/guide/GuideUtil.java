/*
 * Records each guide's last shown version under "guide_version_" plus the guide name; shouldShow
 * holds while guides are enabled and that stored value, 0 if unset, is lower than the version
 * asked for.
 */
package com.torbedor.iReader.guide;

import com.torbedor.iReader.DB.SPHelper;

/** A guide shows once per guide version. */
public class GuideUtil {

    public static boolean shouldShow(String guide, int version) {
        return GuideConfig.isEnabled() && SPHelper.getInstance().getInt("guide_version_" + guide, 0) < version;
    }

    static void markShown(String guide, int version) {
        SPHelper.getInstance().setInt("guide_version_" + guide, version);
    }
}
