/*
 * Base for scale-and-fade animations: a subclass gives the from/to arrays, and callers set the
 * target, duration and listeners before start, which builds scaleX, scaleY and alpha animators on
 * one shared AnimatorSet.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Scales and fades a view together, from the values the subclass gives. */
public abstract class ViewAnimator {

    private final AnimatorSet set = new AnimatorSet();
    private View target;

    protected abstract float[] scale();

    protected abstract float[] alpha();

    public void setTarget(View target) {
        this.target = target;
    }

    public void setDuration(long duration) {
        set.setDuration(duration);
    }

    public void addListener(Animator.AnimatorListener listener) {
        set.addListener(listener);
    }

    public void start() {
        // scale() is called once for each axis, so both axes get the same range from the subclass.
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", scale()), ObjectAnimator.ofFloat(target, "scaleY", scale()),
                ObjectAnimator.ofFloat(target, "alpha", alpha()));
        set.start();
    }
}
