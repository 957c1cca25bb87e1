package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The listening bubble laid over a page: it shows what is playing until released. */
public class FloatingLayout extends FrameLayout {

    /** The bubble stays between these y bounds (px): below the status bar, above the navigation bar. */
    public static int topBound;
    public static int bottomBound;

    private final TextView mTitle;

    public FloatingLayout(Context context) {
        super(context);
        mTitle = new TextView(context);
        addView(mTitle);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void onRelease() {
        mTitle.setText(null);
    }
}
