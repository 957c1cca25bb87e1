/*
 * Tracks the windows laid over an activity's content view in a SparseArray, one per id. show
 * closes any window under that id, then records and wires up the new one, adds it full size to
 * android.R.id.content and opens it. dissmiss forgets a window at once and only starts its close
 * animation.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;

/** The windows an activity shows over its content, each under an id. */
public class WindowControl {

    public static final int ID_READ_MENU = 900000000;

    private final Activity mActivity;
    private final SparseArray<AbsWindow> mWindows = new SparseArray<>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    public void show(int id, AbsWindow window) {
        // Without this, put would drop the old window from the map while its view stayed in the
        // content view.
        dissmiss(id);
        mWindows.put(id, window);
        window.setId(id);
        window.mControl = this;
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        window.open(id);
    }

    public void dissmiss(int id) {
        AbsWindow window = mWindows.get(id);
        if (window != null) {
            // The window is removed before its animation starts, so canOpenMenu already treats it
            // as gone.
            mWindows.remove(id);
            window.onCloseAnimation();
        }
    }

    public boolean isShowing(int id) {
        AbsWindow window = mWindows.get(id);
        return window != null && window.getParent() != null;
    }

    public AbsWindow getWindow(int id) {
        return mWindows.get(id);
    }

    /** Nothing else may open while a window is up. */
    public boolean canOpenMenu() {
        return mWindows.size() == 0;
    }

    public boolean canCloseMenu() {
        return isShowing(ID_READ_MENU);
    }

    /** Back closes the top window. */
    public boolean dispathKey(KeyEvent event) {
        // While any window is tracked, both the down and the up event of back are consumed, and
        // only the up event closes one.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || mWindows.size() == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            int top = 0;
            // The highest child index is drawn on top. For example, windows at indexes 1 and 3
            // close the one at 3 first, and a detached window reads -1.
            for (int i = 1; i < mWindows.size(); i++) {
                if (content.indexOfChild(mWindows.valueAt(i)) > content.indexOfChild(mWindows.valueAt(top))) {
                    top = i;
                }
            }
            dissmiss(mWindows.keyAt(top));
        }
        return true;
    }
}
