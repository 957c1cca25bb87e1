package com.torbedor.utils;

import android.app.Application;

/** Holds the Application for code that has no Context at hand; set by UtilsInit. */
public class AppContextHolder {
    private static volatile Application context;

    public static Application getContext() {
        return context;
    }

    public static void setContext(Application app) {
        context = app;
    }
}
