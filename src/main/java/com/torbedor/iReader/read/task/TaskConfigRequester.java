package com.torbedor.iReader.read.task;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

/** Asks the server for a task's config by its name. */
public class TaskConfigRequester {

    /** tag: what the request is for (kept with it, not sent). */
    public void request(String taskName, TaskConfigListener listener, Object tag) {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_TASK_CONFIG + "taskName=" + taskName), (event, data, extras) -> {
            JSONObject jo = null;
            if (event == 5 && data instanceof String) {
                try {
                    jo = new JSONObject((String) data);
                } catch (Exception e) {
                }
            }
            if (jo != null) {
                listener.onSuccess(jo);
            } else {
                listener.onFail();
            }
        }, tag);
    }

    /** The task config of these task types for a book; the listener gets the reply's body (null without one). */
    public void request(TaskConfigListener listener, String eventRequest, int bookId, int... taskTypes) {
        StringBuilder types = new StringBuilder();
        for (int type : taskTypes) {
            types.append(types.length() > 0 ? "," : "").append(type);
        }
        String url = URL.URL_TASK_CONFIG + "task_type=" + types + "&bookId=" + bookId + "&event=" + eventRequest;
        PluginRely.getUrlString(false, URL.appendURLParam(url), (event, data, extras) -> {
            if (event != 5) {
                listener.onFail();
                return;
            }
            try {
                listener.onSuccess(new JSONObject(String.valueOf(data)).optJSONObject("body"));
            } catch (Exception e) {
                listener.onFail();
            }
        }, null);
    }
}
