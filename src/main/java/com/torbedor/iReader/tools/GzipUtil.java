/*
 * Gzips a byte array in memory.
 */
package com.torbedor.iReader.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        // Read after the try block because closing the gzip stream writes its trailer; reading
        // earlier would give incomplete bytes.
        return out.toByteArray();
    }
}
