/*
 * Appends one line per save, "<millis> <tag>: <content>", to ap_sdk.log. Nothing is written while
 * APCore.o() is null, and write failures are only logged.
 */
package util;

import android.util.Log;

import com.ap.android.trunk.sdk.core.APCore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends log lines to ap_sdk.log in the app's files folder. */
public class FileLogger {
    public static synchronized void save(String tag, String content) {
        if (APCore.o() == null) return;
        try (FileWriter w = new FileWriter(new File(APCore.o().getFilesDir(), "ap_sdk.log"), true)) {
            w.write(System.currentTimeMillis() + " " + tag + ": " + content + "\n");
        } catch (IOException e) {
            Log.w("FileLogger", e);
        }
    }
}
