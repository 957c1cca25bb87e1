package anim;

/** Grows the view in from nothing. */
public class ShowAnimator extends ViewAnimator {

    @Override
    protected float[] scale() {
        return new float[]{0f, 1f};
    }

    @Override
    protected float[] alpha() {
        return new float[]{0f, 1f};
    }
}
