/*
 * Packs a single file into a zip archive and reports success as a boolean instead of throwing.
 */
package com.galtedor.adsdk.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips the one file src into dst; false on any failure. */
    public static boolean zip(String src, String dst) {
        File file = new File(src);
        // dst is opened before src, so a missing src still leaves a dst file created.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst));
             InputStream in = new FileInputStream(file)) {
            // The single entry is named after the source file, without its directory.
            out.putNextEntry(new ZipEntry(file.getName()));
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            // Closing the zip writes its directory; if that fails, the exception is caught as well
            // and the method returns false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
