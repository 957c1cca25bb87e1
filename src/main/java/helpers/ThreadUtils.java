/*
 * Starts an AsyncTask with its parameters, and a task instance runs only once.
 */
package helpers;

import android.os.AsyncTask;

public class ThreadUtils {
    @SafeVarargs
    public static <P, R> void execute(AsyncTask<P, ?, R> task, P... params) {
        task.execute(params);
    }
}
