/*
 * Callback pair for an image load: onResponse gives the bitmap, onError the exception; both carry
 * the url.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/** The result of an image load. */
public interface ZyImageLoaderListener {
    void onResponse(Bitmap bitmap, String url, boolean isUserCache);

    void onError(Exception exception, String url, Drawable drawable);
}
