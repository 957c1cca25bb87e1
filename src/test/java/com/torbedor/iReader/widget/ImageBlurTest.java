/*
 * Blurs a bitmap in place and an int array of colours, and checks how far the blur spreads and
 * when the call returns null.
 */
package com.torbedor.iReader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBlurTest {

    @Test
    public void blurSoftensAnEdgeInPlace() {
        // A 20×4 image, black in columns 0–9 and white in 10–19, gives one vertical edge to
        // soften.
        Bitmap b = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 4; y++) b.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
        }
        // The call returns the same Bitmap object, so the blur is written into its own pixels.
        assertTrue(ImageBlur.blurInPlace(APP.getAppContext(), b, 3) == b);
        int edge = Color.red(b.getPixel(9, 1));
        // Column 9 touches the edge, so with radius 3 it mixes in white and its red falls strictly
        // between black and white.
        assertTrue(edge > 40 && edge < 215);
        // Column 0 is farther from the edge than the radius, so it stays pure black.
        assertEquals(Color.BLACK, b.getPixel(0, 0));
        // Blurring changes colour but leaves the alpha opaque.
        assertEquals(255, Color.alpha(b.getPixel(10, 2)));
    }

    @Test
    public void intArrayAndRadiusRules() {
        int[] px = {Color.BLACK, Color.WHITE, Color.BLACK};
        // The array holds black, white, black; the middle entry becomes grey 109 in each channel.
        ImageBlur.blurIntArray(px, 3, 1, 1);
        assertEquals(Color.rgb(109, 109, 109), px[1]);
        // A radius of 0 gives null instead of a bitmap.
        assertNull(ImageBlur.blurInPlace(APP.getAppContext(), Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), 0));
    }
}
