/*
 * Converts sizes from a 360 x 640 design grid to pixels using the screen size in PreferConfig, and
 * caches a vertical offset that centres a 360:640 area on taller screens.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

public class PixelUtil {

    private static float baseOffset;

    public static float getBaseOffset() {
        // Zero marks the offset as not yet computed, so a result of exactly 0 is recomputed on
        // every call; on 1080 x 2340, (2340 - 1920) / 2 * 0.8 = 168, plus topOffset 204 gives 372.
        if (baseOffset == 0.0f) {
            float h = PreferConfig.screenHeight;
            float w = PreferConfig.screenWidth;
            baseOffset = (h - w * (640f / 360f)) / 2.0f;
            baseOffset *= 0.8f;

            if (baseOffset < 0) {
                baseOffset = 0.0f;
            }

            baseOffset += PreferConfig.topOffset;
        }
        return baseOffset;
    }

    public static int scaleWidth(float dp) {
        float ratio = dp / PreferConfig.designWidth;
        return (int) (PreferConfig.screenWidth * ratio);
    }

    public static int scaleWidthWithMargin(int dp) {
        float ratio = dp / PreferConfig.designWidth;
        return (int) (PreferConfig.minOffsetPx + PreferConfig.screenWidth * ratio);
    }

    public static int scaleHeight(int dp) {
        float ratio = dp / PreferConfig.designHeight;
        return (int) (PreferConfig.screenHeight * ratio);
    }

    public static int scaleHeightWithOffset(int dp) {
        float ratio = dp / PreferConfig.designHeight;
        float offset = getBaseOffset();
        return (int) (PreferConfig.screenHeight * ratio + offset);
    }
}
