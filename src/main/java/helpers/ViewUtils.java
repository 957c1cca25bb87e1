/*
 * Helpers for measuring, detaching and sizing Android views, and for growing a view's touch area
 * once its layout is known.
 */
package helpers;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewUtils {
    public static int getMeasuredWidth(View v) {
        // Unconstrained measuring gives the size the view asks for and overwrites its last layout
        // measurement.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredWidth();
    }

    public static int getMeasuredHeight(View v) {
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return v.getMeasuredHeight();
    }

    public static void removeSelfFromParent(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    public static void removeAllViews(ViewGroup group) {
        if (group != null) group.removeAllViews();
    }

    /** Widens the view's touch area by offsetPx on each side. */
    public static void setTouchDelegate(final View view, final int offsetPx) {
        final View parent = (View) view.getParent();
        if (parent == null) return;
        // Posting defers reading the hit rect until the parent's queue runs it, so a pending
        // layout can finish first. A hit rect of (10,10,110,50) with offset 8 becomes
        // (2,2,118,58). A parent holds one TouchDelegate, so a later call for another child
        // replaces this one.
        parent.post(() -> {
            Rect r = new Rect();
            view.getHitRect(r);
            r.inset(-offsetPx, -offsetPx);
            parent.setTouchDelegate(new TouchDelegate(r, view));
        });
    }

    /** A view whose height keeps hRatio/wRatio of its width. */
    public static View aspectRatioView(Object context, final float wRatio, final float hRatio) {
        return new FrameLayout((Context) context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int w = MeasureSpec.getSize(widthSpec);
                // Width 300 with wRatio 16 and hRatio 9 forces height 168, because 168.75 is
                // truncated. context must be a Context or the cast throws.
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec((int) (w * hRatio / wRatio), MeasureSpec.EXACTLY));
            }
        };
    }
}
