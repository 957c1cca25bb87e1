/*
 * Draws a copy of the nearest header at or above the first visible row at the top of the list. One
 * view holder is created once from the adapter, then rebound, measured and laid out only when the
 * header position changes, and drawn over the list on each frame.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Draws the section header of the first visible row on top of the list while it scrolls. */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Positions are expected in ascending order; the scan relies on that to end on the nearest
     * header.
     */
    private List<Integer> mPositions = new ArrayList<>();
    private RecyclerView.ViewHolder mHolder;
    /**
     * -1 matches no position, so the first draw, and the first draw after setStickyPositions,
     * always binds.
     */
    private int mBound = -1;

    public void setStickyPositions(List<Integer> positions) {
        mPositions = positions;
        mBound = -1;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View first = parent.getChildAt(0);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (first == null || adapter == null) {
            return;
        }
        int firstPos = parent.getChildAdapterPosition(first);
        int sticky = -1;
        // With headers 0, 5 and 12 and first row 7, the loop ends with sticky 5.
        for (int p : mPositions) {
            if (p <= firstPos) {
                sticky = p;
            }
        }
        // Nothing is drawn when no header lies above, or when the header is itself the first row
        // and fully in view.
        if (sticky < 0 || sticky == firstPos && first.getTop() >= 0) {
            return;
        }
        if (mHolder == null) {
            // The holder takes the view type of the first header drawn and is reused for every
            // later header.
            mHolder = adapter.createViewHolder(parent, adapter.getItemViewType(sticky));
        }
        if (mBound != sticky) {
            adapter.bindViewHolder(mHolder, sticky);
            View v = mHolder.itemView;
            // The width is fixed to the list's width and the height left free, then the view is
            // placed at 0,0 so it draws along the list's top edge.
            v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            mBound = sticky;
        }
        mHolder.itemView.draw(c);
    }
}
