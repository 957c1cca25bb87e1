/*
 * Produces a QR code bitmap. When filePath names a file that decodes, that file is returned as is.
 * Otherwise zxing encodes the content and each matrix cell is painted dark or light. An optional
 * logo is overlaid in the centre, and the result is saved back to filePath. A null filePath skips
 * both reading and saving.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/** QR codes (zxing), kept as PNG files so each is drawn once. */
public class QrCodeUtil {

    /** light and dark: the colours of the background and of the modules; logo (may be null) sits in the middle. */
    public static Bitmap createQrCode(String content, int width, int height, int light, int dark, Bitmap logo,
                                      String filePath, ErrorCorrectionLevel level) {
        if (filePath != null && new File(filePath).exists()) {
            Bitmap cached = BitmapFactory.decodeFile(filePath);
            // A file that exists but fails to decode falls through to a fresh encode, which then
            // overwrites it.
            if (cached != null) {
                return cached;
            }
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            // A margin of 0 removes the quiet zone, so the modules reach the bitmap's edges.
            hints.put(EncodeHintType.MARGIN, 0);
            // zxing scales the matrix to the requested width and height, so m.get answers for
            // every pixel in the loops below.
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] px = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    px[y * width + x] = m.get(x, y) ? dark : light;
                }
            }
            // A bitmap made from an int array is immutable; the mutable copy lets the Canvas draw
            // the logo onto it.
            Bitmap bitmap = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
            if (logo != null) {
                // The logo's side is a fifth of the width: a 500x500 code gets a 100 px logo drawn
                // at (200, 200).
                int s = width / 5;
                new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(logo, s, s, true), (width - s) / 2f, (height - s) / 2f, null);
            }
            if (filePath != null) {
                ImageUtil.saveBitmap(bitmap, filePath);
            }
            return bitmap;
        } catch (Exception e) {
            // Any encoding or bitmap failure, such as content too long for the chosen level, gives
            // null instead of throwing.
            return null;
        }
    }
}
