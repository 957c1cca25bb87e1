/*
 * Logs a debug message followed by a view's class name and its laid-out width x height, or "null"
 * if there is no view.
 */
package com.galtedor.adsdk.comm;

import android.view.View;

public class ViewLogUtil {

    public static void logView(String tag, String msg, View view) {
        // Before layout, the width and height read 0x0.
        Logger.debug(tag, msg + (view == null ? "null" : view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()));
    }
}
