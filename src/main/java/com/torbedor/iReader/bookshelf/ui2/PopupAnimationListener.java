package com.torbedor.iReader.bookshelf.ui2;

import android.view.animation.Animation;

import com.torbedor.iReader.app.IreaderApplication;

/** The popup's show or hide animation; at its end the popup is hidden or taken down. */
class PopupAnimationListener implements Animation.AnimationListener {

    final boolean hide;
    final ToolsShelfFragment fragment;

    PopupAnimationListener(ToolsShelfFragment fragment, boolean hide) {
        this.fragment = fragment;
        this.hide = hide;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        IreaderApplication.getInstance().getHandler().post(new PopupHideTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
