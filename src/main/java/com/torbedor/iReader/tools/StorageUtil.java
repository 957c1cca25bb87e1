package com.torbedor.iReader.tools;

import com.torbedor.iReader.app.APP;

import java.io.File;

public class StorageUtil {

    /** The app's storage root, ending with "/". */
    public static String getRootDir() {
        File dir = APP.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = APP.getAppContext().getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean hasStorage() {
        File root = new File(getRootDir());
        return root.isDirectory() || root.mkdirs();
    }

    /** At least 20 MB free where the app keeps its files. */
    public static boolean hasEnoughSpace() {
        return hasStorage() && new File(getRootDir()).getUsableSpace() > 20L * 1024 * 1024;
    }
}
