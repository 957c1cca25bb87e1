/*
 * Holds one process-wide map of DownloadTask objects keyed by task.e(), created lazily through the
 * holder class. A ConcurrentHashMap lets download callbacks and callers on other threads read and
 * change it without extra locking.
 */
package com.galtedor.adsdk.download;

import android.text.TextUtils;

import com.galtedor.adsdk.comm.Logger;
import com.galtedor.okdownload.DownloadTask;
import com.galtedor.okdownload.StatusUtil;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadTaskManager {

    public ConcurrentHashMap<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    private DownloadTaskManager() {
    }

    private static class SingletonHolder {
        private static final DownloadTaskManager instance = new DownloadTaskManager();
    }

    public static DownloadTaskManager getInstance() {
        return SingletonHolder.instance;
    }

    public void addTask(DownloadTask task) {
        if (task != null) {
            Logger.i("MhDownload", "---addTask----" + task.a() + "   task=" + task);
            // A second task with the same key replaces the first.
            taskMap.put(task.e(), task);
        }
    }


    public boolean hasTask(String identity) {
        return taskMap.containsKey(identity);
    }

    public StatusUtil.Status getTaskStatus(String identity) {
        DownloadTask task = getTask(identity);
        if (task != null) {
            return StatusUtil.a(task);
        }
        // An absent or empty identity reports UNKNOWN rather than null.
        return StatusUtil.Status.UNKNOWN;
    }

    public void removeTask(DownloadTask task) {
        if (task != null) {
            taskMap.remove(task.e());
        }
    }

    public DownloadTask getTask(String identity) {
        // ConcurrentHashMap rejects null keys, so null or empty identities return null without
        // touching the map.
        if (!TextUtils.isEmpty(identity)) {
            return taskMap.get(identity);
        }
        return null;
    }

    public DownloadTask removeTaskById(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            return taskMap.remove(taskId);
        }
        return null;
    }

}
