/* Stand-in for the native engine's ad slot on a page (the renderer can't be had): which ad, where. */
package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

public class JNIAdItem {
    public int adId;
    public RectF adRect;
}
