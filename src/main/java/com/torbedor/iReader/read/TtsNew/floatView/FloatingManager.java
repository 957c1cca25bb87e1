package com.torbedor.iReader.read.TtsNew.floatView;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;

/** Puts the listening bubble on the current activity's content, and takes it off. */
public class FloatingManager {

    private static final FloatingManager sInstance = new FloatingManager();

    public static FloatingManager getInstance() {
        return sInstance;
    }

    public void attach(FloatingLayout layout) {
        Activity activity = APP.getCurrActivity();
        if (layout == null || activity == null || layout.getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
    }

    public void detach(FloatingLayout layout) {
        if (layout != null && layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    private boolean mShortWidget;
    private FloatingLayout mLayout;

    /** shortWidget: the small bubble instead of the bar. */
    public void init(boolean shortWidget) {
        mShortWidget = shortWidget;
    }

    public void switchToShortWidget() {
        mShortWidget = true;
    }

    /** The bubble of a book that can be listened to on, over the current screen. */
    public void showBook(com.torbedor.iReader.read.Book.BookItem book) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        if (mLayout == null || mLayout.getContext() != activity) {
            detach(mLayout);
            mLayout = new FloatingLayout(activity);
        }
        mLayout.setTitle(mShortWidget ? "" : book.mName);
        attach(mLayout);
    }
}
