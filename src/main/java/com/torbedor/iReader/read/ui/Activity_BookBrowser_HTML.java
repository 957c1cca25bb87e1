/*
 * Opens a local file as a web page. The FilePath extra becomes a file URI, which is handed to a
 * WebFragment as its url argument; the fragment then fills the activity's content area.
 */
package com.torbedor.iReader.read.ui;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

import java.io.File;

/** Local HTML and CHM books (extra FilePath): shown as web pages. */
public class Activity_BookBrowser_HTML extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        String path = getIntent().getStringExtra("FilePath");
        // A missing extra gives a null url rather than an exception.
        args.putString("url", path == null ? null : Uri.fromFile(new File(path)).toString());
        // commitNow attaches the fragment before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, WebFragment.newInstance(args)).commitNow();
    }
}
