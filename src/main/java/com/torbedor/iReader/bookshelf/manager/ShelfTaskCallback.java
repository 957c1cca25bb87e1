package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.app.APP;

/** The shelf's answer to the task channels: a new task for the shelf refreshes the main screen's badges. */
public class ShelfTaskCallback implements MsgChannelManager.Callback {

    @Override
    public void onTask(String taskId) {
        APP.sendEmptyMessage(MSG_SHELF_TASK);
    }

    /** What the main screen's handler gets when a shelf task arrives. */
    public static final int MSG_SHELF_TASK = 920050;
}
