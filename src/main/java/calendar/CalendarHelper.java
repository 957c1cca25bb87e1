package calendar;

import android.content.Context;

/** The book-update reminder in the system calendar. */
public class CalendarHelper {

    /** The reminder is on by default only when the app may already write the calendar. */
    public static boolean isReminderEnabledByDefault(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
