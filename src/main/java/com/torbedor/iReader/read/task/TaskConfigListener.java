package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/** The answer to a task-config request. */
public interface TaskConfigListener {
    void onSuccess(JSONObject jo);

    void onFail();
}
