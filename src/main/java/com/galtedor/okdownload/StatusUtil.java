/*
 * Maps the library's task status onto this enum by constant name, so both enums must keep matching
 * names.
 */
package com.galtedor.okdownload;

/** The SDK's name for OkDownload's StatusUtil, handing on to com.liulishuo.okdownload.StatusUtil. */
public class StatusUtil {

    public enum Status {
        PENDING, RUNNING, COMPLETED, IDLE, UNKNOWN
    }

    public static Status a(DownloadTask task) {
        // valueOf throws IllegalArgumentException if the library returns a constant that is not
        // listed here.
        return Status.valueOf(com.liulishuo.okdownload.StatusUtil.getStatus(task.task).name());
    }

    public static boolean b(DownloadTask task) {
        return com.liulishuo.okdownload.StatusUtil.isCompleted(task.task);
    }

    public static Status c(DownloadTask task) {
        // Uses the same name-based mapping as a(), applied to the completed-or-unknown check.
        return Status.valueOf(com.liulishuo.okdownload.StatusUtil.isCompletedOrUnknown(task.task).name());
    }
}
