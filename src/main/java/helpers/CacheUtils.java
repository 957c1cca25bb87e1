/*
 * Deletes one tag's folder under the app's "ap_cache" cache folder, including everything inside
 * it.
 */
package helpers;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    /** Deletes the SDK's cache folder for tag. */
    public static void clear(Context context, String tag) {
        delete(new File(new File(context.getCacheDir(), "ap_cache"), tag));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Children are removed first, since File.delete does not remove a folder that still has
        // entries.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
