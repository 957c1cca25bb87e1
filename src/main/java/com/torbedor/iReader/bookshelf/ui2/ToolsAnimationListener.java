/*
 * Watches a tools bar animation and keeps the fragment's animating flag true while it runs. At the
 * end, it posts an AnimationEndTask that hides the bar or continues a show with the stored
 * callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

import qa.ShowCallback;

/**
 * 工具动画监听器
 */
class ToolsAnimationListener implements Animation.AnimationListener {

    final boolean hide;
    final ToolsShelfFragment fragment;
    final ShowCallback callback;

    ToolsAnimationListener(ToolsShelfFragment fragment, boolean hide, ShowCallback callback) {
        this.fragment = fragment;
        this.hide = hide;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.animating = false;
        // The end step is posted to the application handler instead of running inside this
        // callback.
        IreaderApplication.getInstance().getHandler().post(new AnimationEndTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
