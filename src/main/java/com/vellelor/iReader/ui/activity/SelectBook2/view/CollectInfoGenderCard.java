/*
 * Styles a TextView in code as a centred, 18sp dark-grey label on a light-grey tile with rounded
 * corners.
 */
package com.vellelor.iReader.ui.activity.SelectBook2.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.tools.Util;

/** A card of the gender page: its text (android:text) on a rounded tile. */
public class CollectInfoGenderCard extends TextView {

    public CollectInfoGenderCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTextColor(Color.rgb(51, 51, 51));
        // The 12dp corner radius is converted to pixels before it is passed on, and the tile's
        // fill is the light grey rgb(245, 245, 245).
        setBackground(ShapeDrawableUtil.createRoundDrawable(0, 0, Util.dipToPixel2(12), Color.rgb(245, 245, 245)));
    }
}
