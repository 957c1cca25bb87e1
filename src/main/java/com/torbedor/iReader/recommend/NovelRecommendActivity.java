/*
 * Hosts a WebFragment that fills the whole screen, pointed at the recommend URL with the launch's
 * from_source.
 */
package com.torbedor.iReader.recommend;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/** Recommended novels for a returning user: the store's recommend page. */
public class NovelRecommendActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        // The value is appended as it stands: with no extra, "from_source=0" follows
        // URL_NOVEL_RECOMMEND directly.
        args.putString("url", URL.URL_NOVEL_RECOMMEND + "from_source=" + getIntent().getIntExtra("from_source", 0));
        // commitNow attaches the fragment before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, WebFragment.newInstance(args)).commitNow();
    }
}
