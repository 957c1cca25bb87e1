// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.splash;

/** A splash ad that can shrink into a small window after closing; no network here offers one. */
public interface IWMSplashEyeAd {
}
