/*
 * Draws a translucent dark bar, as wide as the progress share of the view's width, behind the
 * text.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A button text that fills from the left with the download progress (0-100). */
public class UIDownloadStatusTextView extends AppCompatTextView {

    private final Paint paint = new Paint();
    private int progress;

    public UIDownloadStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x33000000);
    }

    /** 0 while idle, 1 while a progress shows. */
    public int getDownloadStatus() {
        return progress > 0 ? 1 : 0;
    }

    public void updateProgress(int progress) {
        // Clamped to the 0..100 range, so 150 draws a full bar and -5 reads as idle.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 40 on a 300px-wide view fills 120px; drawing before super keeps the text on top
        // of the bar.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
