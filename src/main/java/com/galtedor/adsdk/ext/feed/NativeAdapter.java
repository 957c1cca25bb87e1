package com.galtedor.adsdk.ext.feed;

/** A network's feed ad held by SdkAdData. */
public interface NativeAdapter {
}
