package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.DB.SPHelper;

/** Task records by key (a comma list of task ids each). */
public class TaskRecordManager {

    private static final TaskRecordManager sInstance = new TaskRecordManager();

    public static TaskRecordManager getInstance() {
        return sInstance;
    }

    public String getTask(String key) {
        return SPHelper.getInstance().getString("task_record_" + key, "");
    }

    public void removeTask(String key) {
        SPHelper.getInstance().setString("task_record_" + key, "");
    }
}
