/*
 * One eagerly created instance; clear deletes the files directly inside ad_cache under the app's
 * cache directory.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Ad creatives cached on disk (the "ad_cache" folder). */
public class AdCacheManager {

    private static final AdCacheManager sInstance = new AdCacheManager();

    public static AdCacheManager getInstance() {
        return sInstance;
    }

    public void clear() {
        File[] files = new File(APP.getAppContext().getCacheDir(), "ad_cache").listFiles();
        // listFiles returns null for a missing folder, so clear then does nothing.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
