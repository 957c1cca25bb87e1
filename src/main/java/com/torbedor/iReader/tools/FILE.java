package com.torbedor.iReader.tools;

import java.io.File;
import java.io.RandomAccessFile;

public class FILE {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Length of the file, 0 when it does not exist. */
    /** The last part of the path. */
    public static String getName(String path) {
        return new java.io.File(path).getName();
    }

    public static boolean copy(String from, String to) {
        try (java.io.InputStream in = new java.io.FileInputStream(from); java.io.OutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static long getSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /** Writes data encoded (Common.DataEncode keyed by the path) with its CRC; readDecrypt reads it back. */
    public static void writeFileDecrypt(byte[] data, String path) {
        byte[] b = data.clone();
        com.torbedor.iReader.JNI.Common.DataEncode(b, b.length, path.hashCode());
        com.torbedor.iReader.JNI.Common.FileSaveDataCRC(path, b, b.length);
    }

    /** The text writeFileDecrypt stored at path; null when missing or damaged. */
    public static String readDecrypt(String path) {
        long n = getSize(path) - 2;
        byte[] b = new byte[(int) Math.max(n, 0)];
        if (n < 0 || com.torbedor.iReader.JNI.Common.FileLoadDataCRC(path, b, b.length) != 0) {
            return null;
        }
        com.torbedor.iReader.JNI.Common.DataDecode(b, b.length, path.hashCode());
        return new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Reads len bytes from offset of the file into buf at bufOffset; false when it can't. */
    public static boolean readData(String path, long offset, int len, byte[] buf, int bufOffset) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            f.seek(offset);
            f.readFully(buf, bufOffset, len);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
