package com.torbedor.iReader.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;

/** A guide laid over the window: a dim layer with the guide's text; a tap closes it. */
public class GuideHelper {

    /** activity: where to lay it (null: the anchor's own window); anchor: the view it explains. */
    public void show(Activity activity, View anchor, String guide) {
        ViewGroup root = (ViewGroup) (activity != null ? activity.getWindow().getDecorView() : anchor.getRootView());
        FrameLayout layer = new FrameLayout(root.getContext());
        layer.setBackgroundColor(0x99000000);
        TextView text = new TextView(root.getContext());
        text.setText(R.string.guide_main_tab);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        layer.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        layer.setOnClickListener(v -> root.removeView(layer));
        root.addView(layer, new ViewGroup.LayoutParams(-1, -1));
        GuideUtil.markShown(guide, 1002);
    }
}
