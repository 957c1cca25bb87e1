/*
 * A fluent builder whose setters only record values. create makes a ZYDialog, sets its content and
 * cancel behavior, and writes size, gravity, dim, animation and background into its window. Unset
 * values keep their defaults: centered, cancelable by back key and outside touch, no theme id, no
 * animation override and the theme's dim. Each create call builds a new dialog from the values
 * current at that time.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/** Window settings for a ZYDialog; unset sizes wrap the content. */
public class ZYDialogBuilder {

    private final Activity activity;
    /**
     * 0 lets Dialog fall back to its default theme.
     */
    private int theme;
    /**
     * A style resource for window enter and exit animations. 0 keeps the theme's animations.
     */
    private int animationId;
    private int gravity = Gravity.CENTER;
    private boolean transparent;
    /**
     * -1 means unset, leaving the window's own dim alone. Any value of 0 or more also turns on
     * dimming behind the window.
     */
    private float dimAmount = -1;
    private View content;
    private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Height of the content view inside the window. Its width always matches the window's width.
     */
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    ZYDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public ZYDialogBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public ZYDialogBuilder setAnimationId(int animationId) {
        this.animationId = animationId;
        return this;
    }

    public ZYDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ZYDialogBuilder setTransparent(boolean transparent) {
        this.transparent = transparent;
        return this;
    }

    public ZYDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public ZYDialogBuilder setContent(View content) {
        this.content = content;
        return this;
    }

    /**
     * Same as setContent. Both set the single view the dialog shows.
     */
    public ZYDialogBuilder setRootView(View rootView) {
        return setContent(rootView);
    }

    public ZYDialogBuilder setWindowWidth(int width) {
        this.windowWidth = width;
        return this;
    }

    public ZYDialogBuilder setWindowHeight(int height) {
        this.windowHeight = height;
        return this;
    }

    public ZYDialogBuilder setContentHeight(int height) {
        this.contentHeight = height;
        return this;
    }

    public ZYDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ZYDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public ZYDialog create() {
        ZYDialog dialog = new ZYDialog(activity, theme, content);
        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (content != null) {
            // With no content, the dialog is created empty.
            dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = windowWidth;
            lp.height = windowHeight;
            lp.gravity = gravity;
            // For example, 0.5 dims what lies behind the window by half, while 0 sets the flag
            // with no visible dim.
            if (dimAmount >= 0) {
                lp.dimAmount = dimAmount;
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // Only a nonzero id replaces the theme's window animations.
            if (animationId != 0) {
                lp.windowAnimations = animationId;
            }
            window.setAttributes(lp);
            // A transparent background replaces the theme's window background, so only the content
            // view draws.
            if (transparent) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return dialog;
    }
}
