/*
 * Handles taps on the reader's bottom menu items by switching on the item's numeric id and calling
 * into the fragment held by the shared ShowReadMenuTask. Most branches record analytics and then
 * trigger a fragment action. The directory branch instead closes the navigation bar and defers the
 * work to OpenDirectoryTask. Ids not listed fall through and do nothing, and long clicks are
 * ignored.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadStatTracker;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

/**
 * 阅读器菜单的监听
 */
class ReadMenuItemListener implements IWindowMenu {
    final ShowReadMenuTask task;

    ReadMenuItemListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onClickItem(MenuItem item, View view) {
        // A null item is dropped before item.mId is read.
        if (item == null)
            return;
        switch (item.mId) {
            case 1:// 设置
                task.fragment.trackClickItem("负一屏", "设置");
                ReadStatTracker.recordAction(task.fragment.getBookIdString(), "setting");
                AdStatistics.trackMenuAction(task.fragment.getBookIdString(), "book", "阅读器操作", "阅读设置");
                task.fragment.showReadMenu();
                break;
            case 5:// 目录
                SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                // The chapter list opens 200 ms later on the fragment's handler, after the
                // navigation bar has been asked to close; tracking for this click happens inside
                // OpenDirectoryTask, not here.
                task.fragment.getHandler().postDelayed(new OpenDirectoryTask(this), 200);
                break;
            case 6:
                task.fragment.showReadProgress();
                break;
            case 7:
                task.fragment.openMoreSettings();
                break;
            case 3:// 亮度
                // Brightness only records a click here; this listener makes no brightness change.
                AdStatistics.trackSettingClick(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "亮度点击");
                break;
            case 9:
                task.fragment.toggleOrientation();
                break;
            case 14://白天_夜间模式
                task.fragment.toggleNightMode();
                AdStatistics.trackSettingClick(task.fragment.getBookIdString(), task.fragment.getCurrentChapterId(), "日/夜间");
                break;
        }
    }

    @Override
    public void onLongClickItem(MenuItem item, View view) {

    }

}
