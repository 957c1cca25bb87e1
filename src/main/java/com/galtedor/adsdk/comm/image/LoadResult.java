/*
 * Holds a load's decoded bitmap, its shaped copy and its source URL.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;

public class LoadResult {
    public Bitmap originalBitmap;
    public Bitmap processedBitmap;
    public String url;
}
