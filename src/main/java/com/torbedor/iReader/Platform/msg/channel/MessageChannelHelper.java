package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.DB.SPHelper;

/** Message channels the user follows; a finished channel is not polled again. */
public class MessageChannelHelper {

    private static final MessageChannelHelper sInstance = new MessageChannelHelper();

    public static MessageChannelHelper getInstance() {
        return sInstance;
    }

    public void finishChannel(String channelId) {
        SPHelper.getInstance().setBoolean("msg_channel_finished_" + channelId, true);
    }
}
