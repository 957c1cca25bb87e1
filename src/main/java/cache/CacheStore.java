package cache;

import com.torbedor.iReader.app.APP;

import java.io.File;

/** Cached files kept under the app's cache folder, one file a key. */
public class CacheStore {

    private static final CacheStore sInstance = new CacheStore();

    public static CacheStore getInstance() {
        return sInstance;
    }

    /** Deletes the entry for key; a null key empties the store. */
    public void delete(String key) {
        File dir = new File(APP.getAppContext().getCacheDir(), "store");
        if (key == null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        } else {
            new File(dir, key).delete();
        }
    }
}
