package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelper;

/** The reading tasks' view of the main screen: how often the shelf was opened. */
public class ReadTaskManager {

    private static final ReadTaskManager sInstance = new ReadTaskManager();

    public static ReadTaskManager getInstance() {
        return sInstance;
    }

    public void onShelfCreate() {
        SPHelper.getInstance().setInt("read_task_shelf_opens", SPHelper.getInstance().getInt("read_task_shelf_opens", 0) + 1);
    }

    /** Nothing of the shelf is held between its starts. */
    public void onShelfDestroy() {
    }
}
