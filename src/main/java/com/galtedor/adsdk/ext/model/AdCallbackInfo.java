package com.galtedor.adsdk.ext.model;

/** Which ad a callback is about. */
public class AdCallbackInfo {
    public int adStyle, platform;
    public String requestId, adUnitId, extraInfo, adSource, pageId, mediaId;
}
