/*
 * Blurs bitmaps through a native library loaded when the class initializes. The resource and file
 * variants decode at reduced size, while the scaled variants resize first, and several variants
 * add a tint overlay. Every path passes a bitmap to the native blurBitMap and then returns that
 * bitmap or a copy drawn from it, so the blur is expected to work in place.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.torbedor.iReader.tools.Util;

import loader.BitmapLoader;

public class ImageBlur {
	// 解码时的采样率
	public static int sampleSize = 16;
	public static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	static {
		System.loadLibrary("JNI_ImageBlur");
		// The sample size is copied only once, so later changes to sampleSize leave decodeOptions
		// as it is. A value of 16 decodes each dimension at 1/16, e.g. 1600x1200 becomes 100x75.
		decodeOptions.inSampleSize = sampleSize;
	}

	public static native void blurBitMap(Bitmap bitmap, int radius);
	
	public static native void blurIntArray(int[] colors, int w, int h, int radius);

	public static Bitmap blurResource(Context context, int resourceId, int radiu) {
		// A radius below 1 returns null before anything is decoded.
		if (radiu < 1) {
			return null;
		}
		Bitmap bitmap = BitmapLoader.getInstance().decodeResource(context,resourceId, decodeOptions);
		blurBitMap(bitmap, radiu);
		return bitmap;
	}

	public static Bitmap blurSquare(Bitmap originalBitmap, int squareWidth,
			int radius) {
		// Passing equal width and height gives a square that also gets the black backdrop and the
		// dark overlay.
		return blurScaledWithTint(originalBitmap, squareWidth, squareWidth, radius);
	}
	
	public static Bitmap blurSquareScaled(Bitmap originalBitmap, int squareWidth,
			int radius) {
		Bitmap resultBitMap = Bitmap.createScaledBitmap(originalBitmap, squareWidth, squareWidth, false);
		blurBitMap(resultBitMap, radius);
		return resultBitMap;
	}
	
	public static Bitmap blurScaledWithTint(Bitmap originalBitmap, int width, int height,
		int radius) {
		Bitmap resultBitMap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
		// Drawing onto a black-filled ARGB_8888 canvas turns transparent pixels black before the
		// blur.
		Bitmap createdBitmap = Bitmap.createBitmap(resultBitMap.getWidth(), resultBitMap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(createdBitmap);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(resultBitMap, 0, 0, null);

		blurBitMap(createdBitmap, radius);
		Canvas canvas2 = new Canvas(createdBitmap);
		// The overlay is drawn after the blur, so it darkens evenly at alpha 0x44 out of 0xFF.
		canvas2.drawColor(Color.parseColor("#44000000"));
		return createdBitmap;
	}

	public static Bitmap blurInPlace(Context context, Bitmap bitmapIn, int radiu) {
		if (radiu < 1) {
			return null;
		}
		blurBitMap(bitmapIn, radiu);
		// Returns the caller's own bitmap object. For a radius below 1 it returns null and the
		// bitmap stays unblurred.
		return bitmapIn;
	}

	public static Bitmap blurFile(Context context, String path,
			int radiu) {
		if (radiu < 1) {
			return null;
		}
		Bitmap bitmap = BitmapLoader.getInstance().decodeFile(path, decodeOptions);
		blurBitMap(bitmap, radiu);
		// The blur runs before copying and there is no black backdrop, so transparent areas get
		// only the lighter 0x33 overlay.
		Bitmap createdBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(createdBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawColor(Color.parseColor("#33000000"));
		return createdBitmap;
	}

    public static Bitmap blurScaledWhiteTint(Bitmap originalBitmap, int width, int height,
                                        int radius) {
        Bitmap resultBitMap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
        Bitmap createdBitmap = Bitmap.createBitmap(resultBitMap.getWidth(), resultBitMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createdBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(resultBitMap, 0, 0, null);

        blurBitMap(createdBitmap, radius);
        Canvas canvas2 = new Canvas(createdBitmap);
        // Follows the same steps as blurScaledWithTint, but the overlay is white with an alpha
        // from Util.getAlphaColor(0.85f, ...), so it lightens the image.
        canvas2.drawColor(Util.getAlphaColor(0.85f, Color.WHITE));
        return createdBitmap;
    }
	
}
