/* Stand-in for the JD ad SDK's start callback (com.jd.ad.sdk.bl.initsdk.JADInitCallback). */
package com.jd.ad.sdk.bl.initsdk;

public interface JADInitCallback {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
