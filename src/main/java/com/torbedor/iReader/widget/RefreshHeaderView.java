/*
 * Builds a vertical header with a one-line, centered, 11dp grey label above a 50dp Lottie
 * animation that loops indefinitely. It sets no layout params of its own, so its size depends on
 * the parent that adds it. The setPadding override adds statusBarHeight to the top, so callers
 * give padding measured from below the status bar. setImmersive turns that extra space on or off
 * and keeps the caller's value.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dj.sevenRead.R;
import com.torbedor.iReader.tools.Util;

public class RefreshHeaderView extends LinearLayout {

    public TextView labelView;
    public LottieAnimationView animationView;

    public int statusBarHeight;

    public RefreshHeaderView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public LottieAnimationView getAnimationView() {
        return animationView;
    }

    public TextView getLabelView() {
        return labelView;
    }


    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adds 1 before truncating, so 5dp gives 11px at density 2.0 and 8px at density 1.5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 1);
    }


    private void initViews(Context context) {


        int margin = dpToPx(context, 5);
        int size = dpToPx(context, 50);

        setOrientation(LinearLayout.VERTICAL);

        labelView = new TextView(context);
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        labelView.setTextColor(0xFF333333);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(labelView, titleParams);

        animationView = new LottieAnimationView(context);
        LayoutParams animationParams = new LayoutParams(size, size);
        animationParams.gravity = Gravity.CENTER;
        animationParams.topMargin = margin;
        addView(animationView, animationParams);

        // The animation repeats forever from its start, but nothing here starts it, so callers
        // control playback through getAnimationView.
        animationView.setAnimation(R.raw.jump_loading);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.setRepeatMode(LottieDrawable.RESTART);

    }

    private void setPaddingInternal(int left, int top, int right, int bottom) {
        // Goes straight to the LinearLayout padding so the override below does not add
        // statusBarHeight a second time.
        super.setPadding(left, top, right, bottom);
    }

    /**
     * 沉浸式时顶部内边距额外加上状态栏高度
     */
    public void setImmersive(boolean isImmersive) {
        // Subtracts the status bar height already applied to recover the caller's padding. For
        // example, top 80 with statusBarHeight 60 gives 20, and switching off then applies 20.
        int invisiblePaddingTop = getPaddingTop() - statusBarHeight;
        if (isImmersive) {
            statusBarHeight = Util.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
        this.setPadding(getPaddingLeft(), invisiblePaddingTop, getPaddingRight(), getPaddingBottom());
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        setPaddingInternal(left, top + statusBarHeight, right, bottom);
    }
}
