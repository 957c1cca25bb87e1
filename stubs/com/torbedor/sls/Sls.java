/*
 * Stand-in for the log service client (an outside logging SDK) that can't be had here: init only
 * keeps the context; reports go through com.torbedor.sls.tech.SlsReporter.
 */
package com.torbedor.sls;

import android.content.Context;

public class Sls {

    public static final Sls instance = new Sls();

    public Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
