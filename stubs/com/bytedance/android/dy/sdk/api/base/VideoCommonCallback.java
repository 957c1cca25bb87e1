// Stand-in for the Douyin short-drama SDK's result callback (closed SDK, not served).
package com.bytedance.android.dy.sdk.api.base;

public interface VideoCommonCallback<T, E> {
    void onSuccess(T result);

    void onError(E error);
}
