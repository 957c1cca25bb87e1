package com.torbedor.iReader.widget;

import android.graphics.Bitmap;

/** A small blurred copy of a bitmap, for backgrounds. */
public class BlurUtil {

    public static Bitmap blur(Bitmap source, int width, int height, int radius) {
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        ImageBlur.blurBitMap(small, radius);
        return small;
    }
}
