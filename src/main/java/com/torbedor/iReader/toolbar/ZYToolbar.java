package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

/** The app's title bar: a menu click goes to the menu listener first, then to the item listener. */
public class ZYToolbar extends Toolbar {
    private OnMenuItemClickListener mMenuClickListener;

    public ZYToolbar(Context context) {
        this(context, null);
    }

    public ZYToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuClickListener(OnMenuItemClickListener listener) {
        mMenuClickListener = listener;
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        super.setOnMenuItemClickListener(item -> mMenuClickListener != null && mMenuClickListener.onMenuItemClick(item)
                || listener != null && listener.onMenuItemClick(item));
    }

    /** Puts view at the end of the bar, beside the menu. */
    public void addMenuView(android.view.View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
    }

    public void setMenuVisible(boolean visible) {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }
}
