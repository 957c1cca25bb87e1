/*
 * A horizontal, centered row with a progress spinner followed by a text label. onLoading makes the
 * spinner visible and sets the loading text.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The list footer that shows a spinner and "加载中..." while the next page loads. */
public class LoadingFooterView extends LinearLayout {
    private final ProgressBar progress;
    private final TextView text;

    public LoadingFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        text = new TextView(context);
        // The spinner is fixed at 60 by 60 raw pixels, not dp, and the label wraps its text.
        addView(progress, new LayoutParams(60, 60));
        addView(text);
    }

    /**
     * Nothing in this class hides the spinner or clears the text, so the footer stays in this
     * state once called.
     */
    public void onLoading() {
        progress.setVisibility(VISIBLE);
        text.setText("加载中...");
    }
}
