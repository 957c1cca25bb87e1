package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torbedor.iReader.read.Book.AbsBook;

/** Opens a book again in a new reader (e.g. to retry after a DRM error) and closes this one. */
class BookOpenHelper {

    void open(Activity activity, AbsBook book, String uri) {
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.setData(Uri.parse(uri));
        intent.putExtra(Activity_BookBrowser_TXT.KEY_BOOK_PATH, book.getBook().mFile);
        activity.startActivity(intent);
        activity.finish();
    }
}
