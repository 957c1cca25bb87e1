/*
 * Is told how much of a video's cache file is filled.
 */
package com.zaltelio.proxy;

import java.io.File;

public interface CacheListener {
    void onCacheProgress(File cacheFile, String url, int percentsAvailable);
}
