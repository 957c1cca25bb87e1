/*
 * Reacts to read menu windows opening and closing: opening shows the more-menu hint, and closing
 * restores the hidden system bars.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class WindowStatusListener implements ListenerWindowStatus {
    final ShowReadMenuTask task;

    WindowStatusListener(ShowReadMenuTask t) {
        this.task = t;
    }

    @Override
    public void onOpened(int windowId) {
        task.fragment.showMoreMenuHint();
    }

    @Override
    public void onClosed(int windowId) {
        // When the status bar is configured off, it is hidden again and fourthTask runs after 50
        // ms. Removing earlier callbacks first keeps a single pending copy, and without a handler
        // the task runs at once on this thread.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            task.fragment.activity.hideSystemStatusBar();

            Handler handler = task.fragment.getHandler();
            if (handler != null) {
                handler.removeCallbacks(task.fragment.fourthTask);
                handler.postDelayed(task.fragment.fourthTask, 50);
            } else {
                task.fragment.fourthTask.run();
            }
        }
        if (!task.fragment.mControl.isShowing(900000001)
                && task.fragment.getActivity() != null && !task.fragment.getActivity().isFinishing()) {
            SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
        }
    }
}
