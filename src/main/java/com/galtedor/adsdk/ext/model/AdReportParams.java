package com.galtedor.adsdk.ext.model;

/**
 * Prices of one ad for reports and callbacks. The reward adapter fills the first set of names,
 * the splash adapter the second; price type, fixed and settle price are shared.
 */
public class AdReportParams {
    public int priceType, fixedPrice, settlePrice;
    public int floorPrice, fallbackPrice, discount, ecpm, reportPrice, sdkEcpm, discountedEcpm;
    public int filterPrice, basePrice, discountLevel, realPrice, minPrice, bidPrice, discountedPrice;
}
