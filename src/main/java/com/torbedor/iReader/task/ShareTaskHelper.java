/*
 * Keeps two values in SP: the time of the last share and the count for that day. A share on a new
 * day restarts the count at 1.
 */
package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;

/** Counts today's book shares for the share task. */
public class ShareTaskHelper {

    private static final String KEY_DAY = "share_task_day";
    private static final String KEY_COUNT = "share_task_count";

    public static void onShareBook() {
        SPHelper sp = SPHelper.getInstance();
        long now = System.currentTimeMillis();
        // The default day 0 is never today, so the first share counts up from 0.
        int count = DATE.isSameDayOfMillis(sp.getLong(KEY_DAY, 0), now) ? sp.getInt(KEY_COUNT, 0) : 0;
        sp.setLong(KEY_DAY, now);
        sp.setInt(KEY_COUNT, count + 1);
    }
}
