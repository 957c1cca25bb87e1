package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.plugin.MineRely;

/** A push asks for the message center's unread count ("pull_msgcenter_num"). */
public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MineRely.requestNewMsgNum();
    }
}
