/*
 * A test screen that shows the current read config as one line of text: night mode, page-turn
 * effect mode, brightness and the auto-brightness flag.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ReadConfig;

/** A test screen opened from the read menu (id 25): it shows the reader's settings. */
public class ActivityTestJie extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is read once in onCreate, so later changes show only after the screen is
        // opened again.
        ReadConfig config = ConfigMgr.getInstance().getReadConfig();
        TextView view = new TextView(this);
        view.setText("night=" + config.isNightMode() + " effect=" + config.mBookEffectMode
                + " brightness=" + config.mBrightness + " auto=" + config.mEnableAutoBrightness);
        setContentView(view);
    }
}
