// Stand-in for the Sensors Analytics SDK's push tracking hooks: it keeps the intents it saw in memory.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushAutoTrackHelper {
    public static final List<Intent> seen = new CopyOnWriteArrayList<>();

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
        seen.add(intent);
    }

    public static void onNewIntent(Object activity, Intent intent) {
        seen.add(intent);
    }
}
