/*
 * Keeps one eagerly built instance whose attach stores the Application; a later attach replaces
 * the earlier one.
 */
package com.torbedor.utils;

import android.app.Application;

/** The running Application, attached once at start. */
public class AppRuntime {
    private static final AppRuntime INSTANCE = new AppRuntime();
    private Application application;

    public static AppRuntime get() {
        return INSTANCE;
    }

    public void attach(Application app) {
        application = app;
    }
}
