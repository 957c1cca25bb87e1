package com.galtedor.adsdk.bean;

/** Held by SdkAdData for the ad loaders. */
public class BidInfo {
}
