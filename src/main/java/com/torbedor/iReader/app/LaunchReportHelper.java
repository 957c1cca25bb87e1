package com.torbedor.iReader.app;

/** An ad-click launch waits for its result report (the type of the campaign book opened). */
public class LaunchReportHelper {

    public static int reportType;
    private static boolean sPending;

    public static void markPending() {
        sPending = true;
    }

    public static boolean needReport() {
        return sPending;
    }

    public static void clear() {
        sPending = false;
        reportType = 0;
    }
}
