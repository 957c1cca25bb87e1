// Stand-in for the Douyin short-drama SDK's init callback (closed SDK, not served).
package com.bytedance.android.dy.sdk.api;

public interface InitializeListener {
    void onInitializeSuccess();

    void onInitializeFail(int code);
}
