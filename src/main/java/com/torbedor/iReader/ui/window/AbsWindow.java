package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A window a WindowControl lays over the activity's content: built on its first show, it tells its
 * ListenerWindowStatus when it opens and when it has left the screen.
 */
public class AbsWindow extends RelativeLayout {

    protected final LayoutInflater mInflater;
    protected boolean animing;
    private boolean mBuilt;
    WindowControl mControl;
    private ListenerWindowStatus mListenerWindowStatus;

    /** Ends a close animation by taking the window off the screen. */
    protected final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            animing = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animing = false;
            post(AbsWindow.this::closeWithoutAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public AbsWindow(Context context) {
        this(context, null);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public void build(int type) {
    }

    void open(int id) {
        if (!mBuilt) {
            mBuilt = true;
            build(id);
        }
        onEnterAnimation();
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(id);
        }
    }

    public void onEnterAnimation() {
    }

    /** Closes this window through the control that shows it. */
    protected void dismissSelf() {
        if (mControl != null) {
            mControl.dissmiss(getId());
        } else {
            onCloseAnimation();
        }
    }

    /** Windows without a close animation leave at once. */
    public void onCloseAnimation() {
        closeWithoutAnimation();
    }

    public void closeWithoutAnimation() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(this);
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }
}
