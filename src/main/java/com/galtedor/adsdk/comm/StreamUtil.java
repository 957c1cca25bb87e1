/*
 * Opens an HTTP GET and hands its body stream to the caller, and closes streams while ignoring
 * errors. The caller owns the returned stream and should pass it to closeQuietly when done.
 */
package com.galtedor.adsdk.comm;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamUtil {

    /** The body of a GET of url; throws on a failed connection or a non-2xx answer. */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect timeout is 15 s and read timeout is 20 s, so a stalled server ends in an
        // IOException instead of blocking forever.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        // getResponseCode sends the request and waits for the status line.
        int code = connection.getResponseCode();
        // Integer division keeps the class of the status code: 204 gives 2 and passes, while 304
        // gives 3 and throws.
        if (code / 100 != 2) {
            // No stream is handed back on failure, so the connection is released here before
            // throwing.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is accepted and ignored, and any exception from close is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
