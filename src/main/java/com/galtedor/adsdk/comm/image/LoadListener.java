/*
 * Receives the processed bitmap when ImageLoadTask or SimpleImageLoadTask finishes with one.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;

public interface LoadListener {
    public void onLoadFinish(Bitmap bitmap);
}
