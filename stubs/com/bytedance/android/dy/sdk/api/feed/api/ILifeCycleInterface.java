// Stand-in for the Douyin short-drama SDK's lifecycle hooks (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.feed.api;

public interface ILifeCycleInterface {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
