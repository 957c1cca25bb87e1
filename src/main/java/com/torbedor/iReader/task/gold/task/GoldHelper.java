package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

/** The gold (coin) task config: pulled from the server and kept for the task pages. */
public class GoldHelper {

    private static final GoldHelper sInstance = new GoldHelper();

    public static GoldHelper getInstance() {
        return sInstance;
    }

    public void pullCfgAndSave() {
        PluginRely.getUrlString(false, URL.URL_GOLD_CONFIG, (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                SPHelper.getInstance().setString("gold_task_config", (String) data);
            }
        }, null);
    }

    /** Sends the finished tasks not yet reported; taskId null: all of them. */
    public void pushTask(String taskId) {
        try {
            PluginRely.postUrlString(false, URL.URL_GOLD_PUSH_TASK, (event, data, extras) -> {
            }, null, taskId == null ? "" : "taskId=" + taskId);
        } catch (java.io.UnsupportedEncodingException e) {
        }
    }
}
