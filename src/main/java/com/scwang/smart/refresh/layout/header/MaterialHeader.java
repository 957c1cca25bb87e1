/*
 * A refresh header holding one horizontally centred 90 by 90 pixel ProgressBar. setOffset pushes
 * the spinner down through top padding and returns this for chaining.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/** The pull-to-refresh spinner header of the kernel, drawn [setOffset] pixels down. */
public class MaterialHeader extends SimpleComponent implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context, null, 0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The size is in raw pixels, so the spinner's physical size shrinks as screen density
        // rises.
        addView(new ProgressBar(context), new RelativeLayout.LayoutParams(90, 90));
    }

    public MaterialHeader setOffset(int offset) {
        setPadding(0, offset, 0, 0);
        return this;
    }
}
