package com.galtedor.adsdk.splash;

/** Held by SdkAdData for the ad loaders. */
public class ApiSplashAd {
}
