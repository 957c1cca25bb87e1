/*
 * Offers two bitmap sources: image files decoded with optional downsampling, and drawable
 * resources rendered once into ARGB bitmaps kept in a 32-entry LRU cache keyed by resource id.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/** Bitmaps of the app's drawables, kept once made. */
public class VolleyLoader {

    private static final VolleyLoader sInstance = new VolleyLoader();
    /**
     * The limit counts entries, not bytes, because sizeOf is not overridden.
     */
    private final LruCache<Integer, Bitmap> mCache = new LruCache<>(32);

    public static VolleyLoader getInstance() {
        return sInstance;
    }

    /** A bitmap file, decoded; w and h (0: as is) bound its size. */
    public Bitmap get(String path, int w, int h) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        if (w > 0 && h > 0) {
            o.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, o);
            // Example: a 1200x800 file asked for at 300x300 gives min(4, 2) = 2, so it decodes at
            // 600x400; taking the smaller ratio keeps both sides at least the target.
            o.inSampleSize = Math.max(1, Math.min(o.outWidth / w, o.outHeight / h));
            o.inJustDecodeBounds = false;
        }
        return android.graphics.BitmapFactory.decodeFile(path, o);
    }

    public Bitmap get(Context context, int resId) {
        Bitmap bitmap = mCache.get(resId);
        if (bitmap == null) {
            Drawable drawable = context.getResources().getDrawable(resId, null);
            // A drawable with no intrinsic size reports -1, so Math.max still gives it a 1x1
            // bitmap.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            mCache.put(resId, bitmap);
        }
        return bitmap;
    }
}
