package com.torbedor.iReader.online.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/** A web page of the app in its own screen (extra "url"). */
public class ActivityWeb extends ActivityBase {

    /** Loads the system WebView ahead of the first web page. */
    public static void prepare() {
        android.webkit.WebSettings.getDefaultUserAgent(com.torbedor.iReader.app.APP.getAppContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, WebFragment.newInstance(getIntent().getExtras())).commitNow();
    }
}
