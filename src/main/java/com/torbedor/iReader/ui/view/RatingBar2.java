/*
 * A fixed-size row of five circles whose fill shows an integer rating from 0 to 5. The size and
 * spacing setters request a new layout because onMeasure derives the whole size from them.
 * setRating clamps the value and redraws. Touches map an x position to a rating using the same
 * step, circle size plus spacing, that onDraw uses to place the circles.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** Five stars (drawn as dots), the first rating ones filled; a touch sets the rating when enabled. */
public class RatingBar2 extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int starSize = 30;
    private int starSpacing = 10;
    private boolean touchEnabled = true;
    private int rating;

    public RatingBar2(Context context) {
        super(context);
    }

    public void setStarSize(int size) {
        starSize = size;
        requestLayout();
    }

    public void setStarSpacing(int spacing) {
        starSpacing = spacing;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setRating(int rating) {
        // Clamped to 0..5, so for example 7 becomes 5 and -2 becomes 0.
        this.rating = Math.max(0, Math.min(5, rating));
        invalidate();
    }

    public int getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. With the defaults the view is 30*5 + 10*4 = 190 wide
        // and 30 high.
        setMeasuredDimension(starSize * 5 + starSpacing * 4, starSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Each step is a circle plus its gap. With the defaults, a touch at x = 85 gives
        // (int)(85/40) = 2, plus 1, so the rating is 3. Every touch action, moves included,
        // updates the rating, and an x past the row clamps to 5.
        setRating((int) (event.getX() / (starSize + starSpacing)) + 1);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < 5; i++) {
            paint.setColor(i < rating ? 0xFFFFB400 : 0xFFE0E0E0);
            // Circle i is centered at i*step + size/2, so with the defaults the centers sit at x =
            // 15, 55, 95, 135 and 175.
            canvas.drawCircle(i * (starSize + starSpacing) + starSize / 2f, starSize / 2f, starSize / 2f, paint);
        }
    }
}
