package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.widget.FrameLayout;

/** Wraps a tab page's view in a full-size frame, so the page can be shown and hidden as a whole. */
public class FragmentViewWrapper {

    public static View wrap(View content) {
        FrameLayout frame = new FrameLayout(content.getContext());
        frame.addView(content, new FrameLayout.LayoutParams(-1, -1));
        frame.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        return frame;
    }
}
