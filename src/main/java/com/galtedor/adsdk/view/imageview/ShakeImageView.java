/*
 * Rocks the view's image about its centre until the animation is cleared. Each start call builds a
 * fresh rotation that repeats without end and starts it. Each stop call clears whatever animation
 * the view is running. The short names startShakeAnim and stopShakeAnim only call the long ones.
 */
package com.galtedor.adsdk.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/** The phone icon of a shake ad: rocks from side to side while shaking is asked for. */
public class ShakeImageView extends AppCompatImageView {

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShakeAnimation(Animation.AnimationListener listener) {
        // The pivot sits at half the view's width and half its height, so the icon swings about
        // its own centre between -20 and +20 degrees.
        RotateAnimation rock = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rock.setDuration(250);
        // REVERSE with INFINITE repeats makes each 250 ms pass swing back the other way. The
        // rocking goes on until clearAnimation is called.
        rock.setRepeatMode(Animation.REVERSE);
        rock.setRepeatCount(Animation.INFINITE);
        rock.setAnimationListener(listener);
        startAnimation(rock);
    }

    public void startShakeAnimation() {
        startShakeAnimation(null);
    }

    public void stopShakeAnimation() {
        clearAnimation();
    }

    public void startShakeAnim() {
        startShakeAnimation(null);
    }

    public void stopShakeAnim() {
        stopShakeAnimation();
    }
}
