package com.galtedor.adsdk.cache;

import java.io.File;

/**
 * Result callback of a video cache job: the cached file, or failure.
 */
public interface VideoCacheCallback {
    void onSuccess(File file);

    void onFail();
}
