/*
 * Image view that fires a click only for a tap that starts and ends inside an inner area inset
 * from every edge. The inset comes from PreferConfig.bottomGap and the movement tolerance from 1.5
 * times the system touch slop, both read once in init(). onTouchEvent keeps the down position in
 * fields so the up event can measure how far the finger moved.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.torbedor.iReader.app.APP;

/**
 * Touch image view that reports click only when touched within bounds.
 */
public class CatgImageView extends AppCompatImageView {

    private int edgeMargin;
    private int downX;
    private int downY;
    private int touchSlop;

    public CatgImageView(Context context) {
        super(context);
        init();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read when the view is built, so PreferConfig.initLayout() must have run first; otherwise
        // bottomGap is still 0 and only the exact edges are excluded.
        edgeMargin = PreferConfig.bottomGap;
        // Integer math: a system slop of 24 px gives 36, and 25 gives 37.
        touchSlop = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop() * 3 / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                // Returning false on the down event refuses the gesture, so the later up event
                // never reaches this view and no click can fire.
                if (downX <= edgeMargin || downX >= getWidth() - edgeMargin) {
                    return false;
                }
                if (downY <= edgeMargin || downY >= getHeight() - edgeMargin) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                float dx = Math.abs(upX - downX);
                float dy = Math.abs(upY - downY);

                // Movement must stay under the slop on both axes and the lift point must be
                // strictly inside the inset area; with width 300 and margin 105, upX is accepted
                // only between 105 and 195, exclusive.
                if (dx < touchSlop && dy < touchSlop) {
                    if (upX > edgeMargin && upX < getWidth() - edgeMargin) {
                        if (upY > edgeMargin && upY < getHeight() - edgeMargin) {
                            performClick();
                            return true;
                        }
                    }
                }
                return false;
            default:
                break;
        }
        // Move, cancel and any other action value fall through to the default image view handling.
        return super.onTouchEvent(event);
    }
}
