/*
 * Subclasses the library's material header, adding one chainable call that recolours its spinner.
 */
package com.torbedor.ui.smartrefresh.header.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** The renamed material header: g sets the spinner colour. */
public class MaterialHeader extends com.scwang.smart.refresh.layout.header.MaterialHeader {
    public MaterialHeader(Context context) {
        super(context);
    }

    /**
     * Casts child 0 to ProgressBar, so the spinner must be the header's first child; returns this
     * so calls can chain.
     */
    public MaterialHeader g(int color) {
        ((ProgressBar) getChildAt(0)).setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }
}
