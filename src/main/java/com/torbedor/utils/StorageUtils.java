package com.torbedor.utils;

import java.io.File;

/** Root of the app's own storage: its external files folder, or its files folder when there is none. */
public class StorageUtils {
    public static String getStorageRoot() {
        File dir = AppContextHolder.getContext().getExternalFilesDir(null);
        if (dir == null) dir = AppContextHolder.getContext().getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }
}
