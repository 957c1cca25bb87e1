/*
 * At launch, removes shelf records that have a file path whose file is gone from disk, but only
 * those whose mBookID is 0; records without a path are kept.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

/** Book downloads: at launch, shelf records whose book file is gone are removed. */
public class FileDownloadManager {

    private static final FileDownloadManager sInstance = new FileDownloadManager();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    public void checkBookAndDeleteRecord() {
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book.mFile != null && !book.mFile.isEmpty() && !FILE.isExist(book.mFile) && book.mBookID == 0) {
                DBAdapter.getInstance().deleteBook(book.mID);
            }
        }
    }
}
