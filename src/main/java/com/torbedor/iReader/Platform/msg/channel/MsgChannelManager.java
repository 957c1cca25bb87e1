package com.torbedor.iReader.Platform.msg.channel;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The task message channels: a screen registers a callback for old ("N") or new ("Y") users and
 * commits; the tasks that were stored for the registered kind are handed over then.
 */
public class MsgChannelManager {

    public interface Callback {
        void onTask(String taskId);
    }

    private static final MsgChannelManager sInstance = new MsgChannelManager();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private String mUserKind = "N";

    public static MsgChannelManager getInstance() {
        return sInstance;
    }

    /** userKind: "Y" a new user, "N" an old one. */
    public synchronized void register(Context context, Callback callback, String userKind) {
        mCallbacks.add(callback);
        mUserKind = userKind;
    }

    public synchronized void commit() {
        String tasks = SPHelper.getInstance().getString("msg_channel_tasks_" + mUserKind, "");
        for (String id : tasks.split(",")) {
            if (!id.isEmpty()) {
                for (Callback c : mCallbacks) {
                    c.onTask(id);
                }
            }
        }
        mCallbacks.clear();
    }
}
