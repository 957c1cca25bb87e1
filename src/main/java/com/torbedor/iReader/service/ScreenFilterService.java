package com.torbedor.iReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.torbedor.iReader.read.Config.ConfigMgr;

/** The eye-protection filter over the screen; it runs only while the filter is on. */
public class ScreenFilterService extends Service {

    public static void startService(Context context) {
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            context.startService(new Intent(context, ScreenFilterService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
