/*
 * Downloads one URL to a local path on a fresh named thread for each call, sharing one OkHttp
 * client. It reports the file or the error text to the listener through a main-looper Handler.
 */
package helpers;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.SmallFileLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a small file to a path; the listener hears on the main thread. */
public class FileLoader {
    private static final OkHttpClient client = new OkHttpClient();

    public static void load(final String url, final String localPath, final SmallFileLoadListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(localPath);
            try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // Non-2xx answers become an IOException such as "HTTP 404", so they take the same
                // failure path as network errors.
                if (!r.isSuccessful() || r.body() == null) throw new IOException("HTTP " + r.code());
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The whole body is held in memory before it is written.
                    out.write(r.body().bytes());
                }
                if (listener != null) main.post(() -> listener.success(file));
            } catch (Exception e) {
                // This also removes any file already at localPath, even if nothing was written
                // yet.
                file.delete();
                if (listener != null) main.post(() -> listener.failed(e.toString()));
            }
        }, "ap_file_loader").start();
    }
}
