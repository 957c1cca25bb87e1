package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;

/** Teenager mode: while it is on, the main screen gives way to the teenager page. */
public class ActivityTeenagers {

    public static void checkTeenagerMode(Activity activity) {
        if (SPHelper.getInstance().getBoolean("teenager_mode", false)) {
            Intent intent = new Intent(activity, ActivityWeb.class);
            intent.putExtra("url", URL.URL_TEENAGER);
            activity.startActivity(intent);
        }
    }
}
