/*
 * Builds two vertical strips over the window: a title bar pinned to the top, and a bottom area
 * pinned to the bottom whose first child is a horizontal row of menu items. setMenus must come
 * before build, which adds one equal-width TextView per MenuItem and sends each tap to the
 * IWindowMenu. Subclasses insert their own rows around the item row and fill the title bar.
 * Opening slides the bottom area up from below, and closing slides it back down.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/** A window with a title bar on top and a menu bar of items at the bottom. */
public class WindowMenu_Bar extends AbsWindow {

    /** Decides whether the red dot of the item with this id shows. */
    public interface IRedPointListener {
        void onViewShow(int id, View pView);
    }

    protected LinearLayout mTitleBarLayout;
    protected LinearLayout mButtomLayout;
    protected LinearLayout mMenuRow;
    protected ArrayList<MenuItem> mMenus;
    protected IWindowMenu mIWindowMenu;
    protected IRedPointListener mRedPointListener;

    public WindowMenu_Bar(Context context) {
        this(context, null);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowMenu_Bar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleBarLayout = new LinearLayout(context);
        mTitleBarLayout.setOrientation(LinearLayout.VERTICAL);
        // A clickable strip consumes touches, so a tap on a bar never reaches the window's own
        // touch handling behind it.
        mTitleBarLayout.setClickable(true);
        LayoutParams top = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        top.addRule(ALIGN_PARENT_TOP);
        addView(mTitleBarLayout, top);

        mButtomLayout = new LinearLayout(context);
        mButtomLayout.setOrientation(LinearLayout.VERTICAL);
        mButtomLayout.setClickable(true);
        LayoutParams bottom = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottom.addRule(ALIGN_PARENT_BOTTOM);
        addView(mButtomLayout, bottom);

        mMenuRow = new LinearLayout(context);
        // The item row is added first, so a subclass inserting at index 0 or 1 places its rows
        // above it.
        mButtomLayout.addView(mMenuRow);
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenus = menus;
    }

    public void setIWindowMenu(IWindowMenu listener) {
        mIWindowMenu = listener;
    }

    public void setIRedPointListener(IRedPointListener listener) {
        mRedPointListener = listener;
    }

    /** Fills the menu bar with the items set by setMenus. */
    @Override
    public void build(int type) {
        // Without setMenus the item row stays empty, and each call appends a new set of views to
        // the row.
        if (mMenus != null) {
            for (final MenuItem item : mMenus) {
                TextView view = new TextView(getContext());
                view.setText(item.mName);
                // The tag carries the MenuItem, so later code such as WindowReadMenu.setNightCheck
                // can find a view by its item id.
                view.setTag(item);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, 24, 0, 24);
                // mIWindowMenu is read when the tap happens, so a listener set after build still
                // gets clicks.
                view.setOnClickListener(v -> {
                    if (mIWindowMenu != null) {
                        mIWindowMenu.onClickItem(item, v);
                    }
                });
                // Zero width with weight 1 splits the row evenly; four items each take a quarter.
                mMenuRow.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    public void addTitleBar(View view, ViewGroup.LayoutParams params) {
        mTitleBarLayout.addView(view, params);
    }

    /**
     * Both title methods just run the animation the caller supplies; this class builds none for
     * the title bar.
     */
    public void onStartTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    public void onCloseTitleAnimation(Animation animation) {
        mTitleBarLayout.startAnimation(animation);
    }

    @Override
    public void onEnterAnimation() {
        mButtomLayout.startAnimation(slide(1f, 0f));
    }

    /** The bottom bar slides out; the title bar's animation (set by the subclass) ends the close. */
    @Override
    public void onCloseAnimation() {
        mButtomLayout.startAnimation(slide(0f, 1f));
    }

    /**
     * Offsets are fractions of the strip's own height: 1 is a full height below its resting place
     * and 0 is at rest. fillAfter keeps the end position after the 200 ms, so a closed bar stays
     * off screen instead of snapping back.
     */
    private static Animation slide(float from, float to) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(200);
        animation.setFillAfter(true);
        return animation;
    }
}
