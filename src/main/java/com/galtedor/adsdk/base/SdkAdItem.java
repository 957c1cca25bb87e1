package com.galtedor.adsdk.base;

/** Held by SdkAdData for the ad loaders. */
public class SdkAdItem {
}
