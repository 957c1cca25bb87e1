/*
 * Runs a one-shot fade and vertical slide on a view: a fresh AnimatorSet plays the alpha and
 * translationY animators in parallel over one duration, so both start and end together.
 */
package anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtil {

    /** Fades and slides the view vertically together. */
    public static void alphaTranslateY(View view, float fromAlpha, float toAlpha, float fromY, float toY, long duration,
                                       Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        // The listener is optional; passing null skips it.
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
