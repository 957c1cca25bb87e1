package com.torbedor.iReader.module.idriver.ad;

/** Whether the reader may show its page-open ad (the shelf turns it off while it starts). */
public class AdHelper {

    public static boolean showPageOpenAd = true;

    public static void setShowPageOpenAd(boolean show) {
        showPageOpenAd = show;
    }
}
