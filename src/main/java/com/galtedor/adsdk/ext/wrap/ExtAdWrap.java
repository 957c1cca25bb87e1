package com.galtedor.adsdk.ext.wrap;

/** A network ad of another kind held by SdkAdData. */
public interface ExtAdWrap {
}
