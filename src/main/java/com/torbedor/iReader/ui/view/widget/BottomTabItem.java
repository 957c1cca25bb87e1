/*
 * A frame that stacks a vertical icon-and-title column under two overlays: a text badge centered
 * at the top and a small dot beside the icon. setSelected is the single place that restyles,
 * choosing both the title color and the icon resource. setIcons only stores the resource ids and
 * reapplies the current state. The badge and dot start hidden, and while hidden their getters
 * report an empty string or false.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ShapeDrawableUtil;
import com.torbedor.iReader.tools.Util;

/** One bottom tab: icon, title, a badge text or countdown, and a red point. */
public class BottomTabItem extends FrameLayout {

    /**
     * An int tag supplied by the creator. Nothing in this class reads it apart from getType.
     */
    private final int mType;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mBadge;
    private final View mRedPoint;
    private int mIconNormal;
    private int mIconSelected;

    public BottomTabItem(Context context, int type) {
        super(context);
        mType = type;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        // The icon is a fixed 24dp square placed above the title.
        column.addView(mIcon, Util.dipToPixel2(24), Util.dipToPixel2(24));
        mTitle = new TextView(context);
        mTitle.setTextSize(11);
        mTitle.setGravity(Gravity.CENTER);
        column.addView(mTitle);
        addView(column, new LayoutParams(-1, -1));
        mBadge = new TextView(context);
        mBadge.setTextSize(9);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setBackground(ShapeDrawableUtil.createRoundDrawable(0, 0, Util.dipToPixel2(8), Color.rgb(255, 69, 58)));
        mBadge.setVisibility(GONE);
        addView(mBadge, new LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mRedPoint = new View(context);
        mRedPoint.setBackground(ShapeDrawableUtil.createRoundDrawable(0, 0, Util.dipToPixel2(4), Color.rgb(255, 69, 58)));
        mRedPoint.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(Util.dipToPixel2(8), Util.dipToPixel2(8), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Starting from the center, the 16dp left margin puts the dot's left edge 12dp right of
        // center, which is the 24dp icon's right edge. The dot sits 4dp below the top.
        lp.leftMargin = Util.dipToPixel2(16);
        lp.topMargin = Util.dipToPixel2(4);
        addView(mRedPoint, lp);
        // Applies the unselected title color now. No icon is set yet because both ids are still 0.
        setSelected(false);
    }

    public int getType() {
        return mType;
    }

    /** Still icons for both states; the animated (raw) ones are not played here. */
    public void setIcons(int normal, int selected, int rawNormal, int rawSelected) {
        mIconNormal = normal;
        mIconSelected = selected;
        // Reapplies the current selection state so the new icon shows at once.
        setSelected(isSelected());
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    /** An empty text hides the badge. */
    public void setBadgeText(String text) {
        mBadge.setText(text);
        // Null hides the badge too. The text is still stored, but getBadgeText reports "" while
        // the badge is hidden.
        mBadge.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** The welfare box's countdown in the badge; type 1: a time left. */
    public void setCountdownText(String text, int type) {
        setBadgeText(text);
    }

    public void setRedPointVisible(boolean visible) {
        mRedPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Returns early if called before the constructor has created the child views.
        if (mTitle == null) {
            return;
        }
        mTitle.setTextColor(selected ? Color.rgb(255, 90, 60) : Color.rgb(102, 102, 102));
        int icon = selected ? mIconSelected : mIconNormal;
        // An id of 0 means no icon was given for that state, so the image already shown stays.
        if (icon != 0) {
            mIcon.setImageResource(icon);
        }
    }

    public String getBadgeText() {
        // A hidden badge reads as "" even when text was set on it.
        return mBadge.getVisibility() == VISIBLE ? mBadge.getText().toString() : "";
    }

    public boolean isRedPointVisible() {
        return mRedPoint.getVisibility() == VISIBLE;
    }
}
