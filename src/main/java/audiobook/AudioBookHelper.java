package audiobook;

import com.torbedor.iReader.DB.SPHelper;

/** Audio books: one still downloading cannot be opened yet. */
public class AudioBookHelper {

    public static boolean checkDownloading(int bookId) {
        return SPHelper.getInstance().getBoolean("audio_downloading_" + bookId, false);
    }
}
