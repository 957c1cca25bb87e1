package com.torbedor.utils;

/** Build values of the app, filled by UtilsInit at start. */
public class AppConfig {
    public static String packageName;
    public static int versionCode;
    public static String versionName;
    public static boolean debuggable;
    public static String channelId;
    public static String channel;
    public static volatile boolean initialized;
}
