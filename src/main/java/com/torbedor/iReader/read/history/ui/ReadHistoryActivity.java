package com.torbedor.iReader.read.history.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The read-history page (plugin://pluginwebdiff_djcommon/ReadHistoryFragment, extra
 * previous_page): it hosts ReadHistoryFragment with the page's extras as its arguments.
 */
public class ReadHistoryActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ReadHistoryFragment fragment = new ReadHistoryFragment();
            fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
