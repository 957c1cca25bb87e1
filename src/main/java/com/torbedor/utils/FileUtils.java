package com.torbedor.utils;

import java.io.File;

public class FileUtils {
    /** Makes the folder and its parents; false when it is not there afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
