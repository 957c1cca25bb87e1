/*
 * A Toolbar that can add the status-bar height to its top padding and can set a back icon.
 * setImmersive removes any inset it added earlier before applying the new one, so repeated calls
 * never stack the inset.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.dj.sevenRead.R;
import com.torbedor.iReader.tools.Util;

/** The page title bar; immersive pages give it the status bar's height on top. */
public class TitleBar extends Toolbar {

    private int statusBarPadding;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImmersive(boolean immersive) {
        // For example, with a top padding of 10 and a status bar of 24, setImmersive(true) gives
        // 10 + 24 = 34. A second true call subtracts 24 first and stays at 34, and false returns
        // the padding to 10.
        int top = getPaddingTop() - statusBarPadding;
        statusBarPadding = immersive ? Util.getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), top + statusBarPadding, getPaddingRight(), getPaddingBottom());
    }

    public void setNavigationIconDefault() {
        setNavigationIcon(R.drawable.titlebar_navi_back_icon);
    }
}
