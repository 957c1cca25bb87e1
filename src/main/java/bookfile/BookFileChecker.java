package bookfile;

import java.io.File;

/** Whether a path names a book file that is on this device. */
public class BookFileChecker {

    public static boolean isBookFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
