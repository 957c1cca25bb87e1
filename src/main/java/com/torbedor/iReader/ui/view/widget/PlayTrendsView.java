/*
 * Three bars animated by one ValueAnimator that sweeps from 0 to 1 and back forever. Every frame
 * invalidates the view, and onDraw turns the current fraction into each bar's height. The
 * animation starts on attach only if TtsPlayer reports playback at that moment, and it stops on
 * detach or endAnim. Nothing here restarts it afterwards.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.tools.Util;

/** The "now listening" mark of a title bar: three bars that rise and fall while the book is read aloud. */
public class PlayTrendsView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);

    public PlayTrendsView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0xE8, 0x55, 0x4D));
        anim.setDuration(900);
        // INFINITE repeats in REVERSE mode give a back-and-forth sweep, with each leg taking 900
        // ms.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(a -> invalidate());
    }

    public void setDefaultPadding() {
        int p = Util.dipToPixel2(12);
        setPadding(p, p, p, p);
    }

    public void endAnim() {
        anim.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Playback is checked only once, when the view is attached.
        if (TtsPlayer.isPlaying()) anim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before detaching stops the update listener from invalidating a view that is
        // off the screen.
        endAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Util.dipToPixel2(16);
        // The content is a fixed 16dp square with padding added around it. After setDefaultPadding
        // this gives 12 + 16 + 12 = 40dp each way.
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width is split into five slots: bars in slots 0, 2 and 4, and gaps in slots 1 and 3.
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / 5f;
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float f = anim.getAnimatedFraction();
        for (int i = 0; i < 3; i++) {
            // Each bar is offset in phase by a third, and |2x-1| folds the phase into a triangle
            // wave, so the level runs from 0.3 to 1.0. At f = 0, bar 0 is at 1.0, and bars 1 and 2
            // both give |2/3-1| = 1/3, so their level is 0.3 + 0.7/3 ≈ 0.53.
            float level = 0.3f + 0.7f * Math.abs(((f + i / 3f) % 1f) * 2 - 1);
            float left = getPaddingLeft() + i * 2 * w;
            // The bars grow upward from the bottom of the padded content area.
            canvas.drawRect(left, getPaddingTop() + h * (1 - level), left + w, getPaddingTop() + h, paint);
        }
    }
}
