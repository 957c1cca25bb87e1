/*
 * Builds a title bar with a title centred across the frame and a cancel button pinned to the end
 * edge, both at full height. The host sets the title through setTitleText, for example a selection
 * count. It handles cancel through its own listener.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.tools.Util;

/** The read history's manager-mode title bar: the selection count and a cancel button. */
public class MgrTopReadHistoryView extends FrameLayout {
    private final TextView mTitle;
    private final TextView mCancel;

    public MgrTopReadHistoryView(Context context) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(17);
        mTitle.setGravity(Gravity.CENTER);
        // The title is centred in the whole frame regardless of the cancel button's width.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCancel = new TextView(context);
        mCancel.setId(R.id.mgr_top_cancel);
        mCancel.setText("取消");
        mCancel.setTextColor(Color.BLACK);
        mCancel.setGravity(Gravity.CENTER);
        // 16 dp of side padding widens the tap area of the cancel button.
        mCancel.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(16), 0);
        addView(mCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }
}
