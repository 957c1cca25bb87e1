/*
 * Ends the tools bar animation: when hiding, the bar is left invisible; otherwise the fragment's
 * show step runs with the listener's callback.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.view.View;

/**
 * 工具动画结束
 * hide->隐藏
 * 否则->回调显示
 */
class AnimationEndTask implements Runnable {

    final ToolsAnimationListener listener;

    AnimationEndTask(ToolsAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.hide) {
            listener.fragment.toolsBar.setVisibility(View.INVISIBLE);
        } else listener.fragment.showAfterHide(listener.callback);
    }

}
