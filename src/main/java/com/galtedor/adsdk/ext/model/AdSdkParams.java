package com.galtedor.adsdk.ext.model;

import android.content.Context;

/**
 * What a network adapter is asked to load. The price settings go by two sets of names (floor /
 * filter, fallback / base, discount / discountLevel) for the two adapter versions.
 */
public class AdSdkParams {
    /**
     * The context is public and mutable; setContext replaces it for any later reads.
     */
    public Context context;
    public String appId, appName, posId, pid, adUnitId, extraInfo, pageId, mediaId, adSource;
    /**
     * adCount defaults to 1, so a request that never sets it asks for one ad.
     */
    public int adType, adCount = 1, priceType, fixedPrice, floorPrice, fallbackPrice, discount, orientation;
    public boolean mute, videoMute;

    public Context getContext() { return context; }
    public void setContext(Context context) { this.context = context; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getPosId() { return posId; }
    public String getPid() { return pid; }
    public String getAdUnitId() { return adUnitId; }
    public String getExtraInfo() { return extraInfo; }
    public String getPageId() { return pageId; }
    public String getMediaId() { return mediaId; }
    public String getAdSource() { return adSource; }
    public int getAdType() { return adType; }
    public int getAdCount() { return adCount; }
    public int getPriceType() { return priceType; }
    public int getFixedPrice() { return fixedPrice; }
    public int getFloorPrice() { return floorPrice; }
    /**
     * Returns the same field as getFloorPrice; setting floorPrice changes both.
     */
    public int getFilterPrice() { return floorPrice; }
    public int getFallbackPrice() { return fallbackPrice; }
    /**
     * Returns the same field as getFallbackPrice.
     */
    public int getBasePrice() { return fallbackPrice; }
    /** Discount in percent. */
    public int getDiscount() { return discount; }
    /**
     * Returns the same percent as getDiscount; AdUtils.parseDiscount clamps it to 0..100 and turns
     * it into a fraction, so 85 becomes 0.85.
     */
    public int getDiscountLevel() { return discount; }
    /** 1 portrait, 2 landscape. */
    public int getOrientation() { return orientation; }
    public boolean isMute() { return mute; }
    public boolean isVideoMute() { return videoMute; }
}
