/*
 * Decodes bitmaps from resources or files through one shared instance, forcing mutability and
 * turning out-of-memory into a null result.
 */
package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes mutable bitmaps (the blur writes into them); a failed decode gives null. */
public class BitmapLoader {

    private static final BitmapLoader sInstance = new BitmapLoader();

    public static BitmapLoader getInstance() {
        return sInstance;
    }

    public Bitmap decodeResource(Context context, int resId, BitmapFactory.Options options) {
        // Sets the flag on the caller's own Options object, so options must be non-null and keeps
        // inMutable set afterwards.
        options.inMutable = true;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap decodeFile(String path, BitmapFactory.Options options) {
        options.inMutable = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
