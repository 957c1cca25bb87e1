package com.galtedor.adsdk.video;

/** Held by SdkAdData for the ad loaders. */
public class ApiVideoAd {
}
