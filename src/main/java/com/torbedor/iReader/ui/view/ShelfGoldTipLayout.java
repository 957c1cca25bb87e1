/*
 * A frame holding a single padded label with white text on a round-cornered background. setData
 * formats minutes and gold through a string resource. The click listener is attached to the label
 * rather than the frame. playShowAnimation fades the whole frame in.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.tools.Util;

/** The tip over the shelf tab after reading: minutes read and gold earned; a tap goes to welfare. */
public class ShelfGoldTipLayout extends FrameLayout {

    private final TextView mText;

    public ShelfGoldTipLayout(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(12);
        mText.setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(8);
        // The vertical padding is half the horizontal: 8dp on the sides and 4dp on top and bottom.
        mText.setPadding(pad, pad / 2, pad, pad / 2);
        mText.setBackground(ShapeDrawableUtil.createRoundDrawable(0, 0, Util.dipToPixel2(14), Color.rgb(255, 90, 60)));
        // -2 is WRAP_CONTENT for both sides, so the label is only as large as its text and
        // padding.
        addView(mText, new LayoutParams(-2, -2));
    }

    /** duration: minutes read; gold: coins earned. */
    public void setData(int duration, int gold) {
        mText.setText(getResources().getString(R.string.shelf_gold_tip, duration, gold));
    }

    /**
     * Only taps on the label reach the listener, not taps on the frame around it.
     */
    public void setOnTipClickListener(OnClickListener listener) {
        mText.setOnClickListener(listener);
    }

    public void playShowAnimation() {
        // Alpha is reset to 0 first, so each call fades in from invisible over 300 ms, even when
        // the tip is already showing.
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).start();
    }
}
