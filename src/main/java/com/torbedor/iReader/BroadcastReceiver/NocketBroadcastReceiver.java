package com.torbedor.iReader.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.thirdplatform.push.PushManager;

/** A long-connection notice ("nocket_notify"): its unread community count reaches the main tabs. */
public class NocketBroadcastReceiver extends BroadcastReceiver {

    /** A new main screen starts with no community count from an earlier one. */
    public static void init() {
        PushManager.getInstance().setCommunityCount(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.getInstance().setCommunityCount(intent.getIntExtra("count", 0));
    }
}
