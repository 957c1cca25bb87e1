/* Stand-in for the Pangle (CSJ) ad SDK's ad manager (com.bytedance.sdk.openadsdk.TTAdManager): the app takes it but calls nothing on it. */
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
}
