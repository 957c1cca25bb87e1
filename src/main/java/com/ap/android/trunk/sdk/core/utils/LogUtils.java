/*
 * Funnels every SDK log call through doLog, which does nothing unless the static debug flag is
 * set. With the flag set, a message goes to WebLogCat when that class was found at load time. It
 * is then printed through realyLogPrint in pieces of at most FRAGMENT_LENGTH characters, saved by
 * FileLogger when saveLog is set, and passed with a timestamp to any LogWatcher. The flags and the
 * watcher are shared static state that callers set.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.support.annotation.Keep;
import android.util.Log;

import util.FileLogger;
import util.LogWatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

@Keep
public class LogUtils {

    /**
     * Added only to the tag given to Logcat; WebLogCat, FileLogger and the watcher get the bare
     * tag.
     */
    public static final String TAG_PREFIX = "APSDK.";

    public static final int FRAGMENT_LENGTH = 2000;

    /**
     * Computed once in the static block, so doLog calls WebLogCat only when that class can be
     * loaded.
     */
    public static boolean isWebLogCatExists;
    public static boolean debug;
    public static boolean saveLog;
    public static LogWatcher logWatcher;

    public enum LogLevel {
        V, I, D, W, E
    }

    static {
        try {
            Class.forName("com.aptools.weblogcat.WebLogCat");
            isWebLogCatExists = true;
        } catch (ClassNotFoundException e) {
            isWebLogCatExists = false;
        }
    }

    public static void logSwitch(boolean debug) {
        LogUtils.debug = debug;
    }

    public static void setLogWatcher(LogWatcher watcher) {
        logWatcher = watcher;
    }

    public static boolean isDebug() {
        return debug;
    }

    // Only error level messages are written to Logcat.
    public static void realyLogPrint(LogLevel level, String tag, String content, Throwable throwable) {
        tag = TAG_PREFIX + tag;

        switch (level) {
            case E:
                Log.e(tag, content, throwable);
                break;
            default:
                break;
        }
    }

    /**
     * content must not be null while debug is on, since its length is read. Example: 4500
     * characters print as three pieces of 2000, 2000 and 500 characters with segment indexes 0, 1
     * and 2. All three share one random tag number so they can be matched up, and the throwable
     * goes with each piece.
     */
    public static void doLog(LogLevel level, String tag, String content, Throwable throwable) {
        if (debug) {
            if (isWebLogCatExists) {
                com.aptools.weblogcat.WebLogCat.log(tag, content, level.name(), throwable);
            }
            if (content.length() > FRAGMENT_LENGTH) {
                int tagHash = generateTag();
                for (int i = 0; i <= content.length() - 1; i += FRAGMENT_LENGTH) {
                    int end = Math.min(i + FRAGMENT_LENGTH, content.length());
                    String fragment = content.substring(i, end);
                    int index = i / FRAGMENT_LENGTH;
                    String extra = String.format("[ APLogSegment<%d> - tag<%d> ] ", index, tagHash);
                    realyLogPrint(level, tag, extra + fragment, throwable);
                }
            } else {
                realyLogPrint(level, tag, content, throwable);
            }
            // File saving and the watcher get the whole, unsplit content.
            if (saveLog) {
                FileLogger.save(tag, content);
            }
            if (logWatcher != null) {
                // Produces lines such as <14:03:07>-[Net]: followed by a tab and the content.
                logWatcher.onLog(String.format("%s-[%s]:\t%s", formatTime(), tag, content));
            }
        }
    }

    public static void v(String TAG, String content) {
        doLog(LogLevel.V, TAG, content, null);
    }

    public static void i(String TAG, String content) {
        doLog(LogLevel.I, TAG, content, null);
    }

    public static void sLog(String TAG, String content) {
        doLog(LogLevel.I, TAG, content, null);
    }

    /**
     * Writes through FileLogger whatever the debug and saveLog flags say.
     */
    @Keep
    public static void saveLogToLocal(String TAG, String content) {
        FileLogger.save(TAG, content);
    }

    public static void w(String TAG, String content) {
        w(TAG, content, null);
    }

    public static void w(String TAG, String content, Throwable throwable) {
        doLog(LogLevel.W, TAG, content, throwable);
    }

    public static void e(String TAG, String content) {
        e(TAG, content, null);
    }

    public static void e(String TAG, String content, Throwable throwable) {
        doLog(LogLevel.E, TAG, content, throwable);
    }

    public static String formatTime() {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return "<" + sdf.format(new Date()) + ">";
    }

    public static int generateTag() {
        return UUID.randomUUID().toString().hashCode();
    }
}
