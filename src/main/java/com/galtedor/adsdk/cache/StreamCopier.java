/*
 * Copies bytes into a caller-supplied OutputStream, either from a local file or from a URL fetched
 * over HttpURLConnection. Both methods report the outcome as a boolean and never throw, and they
 * log errors through DebugLogger. Each method wraps the caller's stream in a buffer and closes
 * that buffer at the end, so the caller's stream is closed by the time the method returns.
 */
package com.galtedor.adsdk.cache;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.DebugLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StreamCopier {
    public static final String logTag = GaltedorSDK.TAG +"VideoCache";
    /**
     * Reads and writes one byte at a time, but both sides use 8192-byte buffers, so the disk is
     * touched about once per 8 KB block. Returns true only after the whole file has been read to
     * end of stream. A missing file makes FileInputStream throw, and the method returns false.
     */
    public static boolean copyFileToStream(File file, OutputStream outputStream) {
        boolean isSuccess = false;
        BufferedInputStream intermediate = null;
        BufferedOutputStream output = null;
        try {
            intermediate = new BufferedInputStream(new FileInputStream(file), 8192);
            output = new BufferedOutputStream(outputStream, 8192);
            int b;
            while ((b = intermediate.read()) != -1) {
                output.write(b);
            }
            isSuccess =true;
            DebugLogger.info(logTag,"save File Stream success");
        } catch (Exception e) {
            DebugLogger.error(logTag,"Exception",e);
        } finally {
            try {
                // Output is closed first so its buffer is flushed. Closing it also closes the
                // caller's stream. If that close throws, the input is still closed.
                if (output != null) output.close();
            } catch (Exception e) {
                DebugLogger.error(logTag,"finally",e);
            }
            try {
                if (intermediate != null) intermediate.close();
            } catch (Exception e) {
                DebugLogger.error(logTag,"finally",e);
            }
        }
        return isSuccess;
    }

    /**
     * Connect and read timeouts are 10000 ms each, so a stalled server fails after 10 seconds and
     * the method returns false. An HTTP error status makes getInputStream throw, which also yields
     * false. Bytes written before a failure remain in the caller's stream, so on false the caller
     * must discard that output, as VideoCacheManager does by aborting its edit.
     */
    public static boolean downloadToStream(String urlLink, OutputStream outputStream) {
        boolean isSuccess = false;
        BufferedInputStream inputStream = null;
        BufferedOutputStream output = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlLink).openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            output = new BufferedOutputStream(outputStream, 8192);
            int b;
            while ((b = inputStream.read()) != -1) {
                output.write(b);
            }
            isSuccess = true;
            DebugLogger.info(logTag,"success ="+ urlLink);
        } catch (Exception e) {
            DebugLogger.error(logTag,"Exception",e);
        } finally {
            try {
                if (urlConnection != null) urlConnection.disconnect();
                if (output != null) output.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                DebugLogger.error(logTag,"finally",e);
            }
        }
        return isSuccess;
    }
}
