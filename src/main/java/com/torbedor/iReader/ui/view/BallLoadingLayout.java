/*
 * A frame that centers a 16dp ball view and, while animating, moves it 24dp up and back down every
 * 600 ms, repeating until stopAnim.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.tools.Util;

/** A loading cover: one ball bouncing in the middle. */
public class BallLoadingLayout extends FrameLayout {

    private final View mBall;
    private ObjectAnimator mAnim;

    public BallLoadingLayout(Context context) {
        super(context);
        mBall = new View(context);
        mBall.setBackground(ShapeDrawableUtil.createRoundDrawable(0, 0, Util.dipToPixel2(8), Color.rgb(255, 90, 60)));
        addView(mBall, new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16), Gravity.CENTER));
    }

    public void startAnim() {
        // Cancelling any running animator first keeps two animators from driving the ball at once
        // when startAnim is called twice.
        stopAnim();
        mAnim = ObjectAnimator.ofFloat(mBall, "translationY", 0, -Util.dipToPixel2(24), 0);
        mAnim.setDuration(600);
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAnim.start();
    }

    public void stopAnim() {
        if (mAnim != null) {
            // cancel leaves the ball at its current offset; translationY is not set back to 0
            // here.
            mAnim.cancel();
            mAnim = null;
        }
    }
}
