package com.galtedor.adsdk.ext.util;

/** The splash adapter's names for AdUtils. */
public class PriceUtil {

    public static float getWinPriceRatio() {
        return AdUtils.getWinPriceRatio();
    }

    public static float getDiscountRatio(int discountLevel) {
        return AdUtils.parseDiscount(discountLevel);
    }
}
