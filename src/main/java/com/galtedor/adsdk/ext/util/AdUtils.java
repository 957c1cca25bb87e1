package com.galtedor.adsdk.ext.util;

public class AdUtils {

    /** Share of our own price told to a network as the winning price when it lost. */
    public static float getWinPriceRatio() {
        return 1.0f;
    }

    /** Discount percent as a fraction, kept within 0..1. */
    public static float parseDiscount(int discountPercent) {
        return Math.max(0, Math.min(100, discountPercent)) / 100f;
    }
}
