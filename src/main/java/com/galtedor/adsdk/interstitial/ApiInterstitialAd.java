package com.galtedor.adsdk.interstitial;

/** Held by SdkAdData for the ad loaders. */
public class ApiInterstitialAd {
}
