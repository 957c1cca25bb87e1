package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/** The user's feature tasks: how often each feature was used, kept in SP. */
public class TaskMgr {

    private static final TaskMgr sInstance = new TaskMgr();

    public static TaskMgr getInstance() {
        return sInstance;
    }

    public void addFeatureTask(int feature) {
        String key = "feature_task_" + feature;
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + 1);
    }

    /** Reports the finished tasks not yet sent. */
    public void uploadTasks() {
        com.torbedor.iReader.task.gold.task.GoldHelper.getInstance().pushTask(null);
    }
}
