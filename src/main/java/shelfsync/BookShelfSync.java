package shelfsync;

import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;

/** The shelf's sync with the cloud records: at launch and when the shelf is shown again. */
public class BookShelfSync {

    private static final BookShelfSync sInstance = new BookShelfSync();

    public static BookShelfSync getInstance() {
        return sInstance;
    }

    public void sync() {
        ShelfRecordManager.getInstance().uploadNow();
    }

    public void refresh() {
        ShelfRecordManager.getInstance().startDownload(false);
    }
}
