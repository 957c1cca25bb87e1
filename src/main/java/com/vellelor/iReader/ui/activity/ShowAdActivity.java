package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.os.Bundle;

/** The warm-start splash: the ad module has no ad here, so it closes at once. */
public class ShowAdActivity extends Activity {

    /** When the last cold launch began. */
    public static long coldStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
