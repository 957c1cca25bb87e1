/*
 * Hosts the album page in a WebFragment that fills the activity's content area, building its URL
 * from the albumId and isPlay extras.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/** The audio album player (extras albumId, reqType 26 play / 27 show): the album's page. */
public class ClubPlayerActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        // Missing extras give albumId 0 and play=false; albumId 42 with isPlay true gives
        // URL_CLUB_DETAIL + "42&play=true".
        args.putString("url", URL.URL_CLUB_DETAIL + getIntent().getIntExtra("albumId", 0)
                + "&play=" + getIntent().getBooleanExtra("isPlay", false));
        // commitNow attaches the fragment synchronously, so it exists when onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, WebFragment.newInstance(args)).commitNow();
    }
}
