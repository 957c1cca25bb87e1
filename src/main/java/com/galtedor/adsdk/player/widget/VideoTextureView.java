/*
 * Scales the video surface down so that it shows the whole video at its own aspect ratio within
 * the space it is given. Until adaptVideoSize supplies a non-zero size, the parent's measurement
 * is left unchanged.
 */
package com.galtedor.adsdk.player.widget;

import android.content.Context;
import android.view.TextureView;

/** The video surface; once told the video size it keeps that aspect ratio inside its bounds. */
public class VideoTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    public void adaptVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Asks for a new measure so that the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            // Cross-multiplied as long to avoid int overflow. For example, a 1080x1920 view with
            // 1920x1080 video compares 1,166,400 with 3,686,400, so the height becomes
            // 1080*1080/1920 = 607, giving 1080x607.
            if ((long) w * videoHeight > (long) h * videoWidth) {
                w = h * videoWidth / videoHeight;
            } else {
                h = w * videoHeight / videoWidth;
            }
            setMeasuredDimension(w, h);
        }
    }
}
