/*
 * Gives ViewAnimator 1-to-0 scale and alpha ranges, so the view shrinks and fades out.
 */
package anim;

/** Shrinks the view away. */
public class HideAnimator extends ViewAnimator {

    @Override
    protected float[] scale() {
        return new float[]{1f, 0f};
    }

    @Override
    protected float[] alpha() {
        return new float[]{1f, 0f};
    }
}
