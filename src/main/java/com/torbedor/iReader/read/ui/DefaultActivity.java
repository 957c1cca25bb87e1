/*
 * Plain screen that shows the default_activity layout, with a toolbar title taken from the "title"
 * intent extra. It turns off the gesture that the base class controls. It always returns result
 * code 8465 when it finishes, so the screen that launched it can detect its return. Lifecycle
 * overrides only place trace marks around the superclass calls.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.sevenRead.R;
import com.torbedor.iReader.app.ui.ActivityBase;

public class DefaultActivity extends ActivityBase {
    private String title;

    @Override
    public void assembleToolbar() {
        // Uses the title read in onCreate. A missing extra leaves it null.
        mToolbar.setTitle(title);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so the launcher receives 8465 however the screen
        // is closed.
        setResult(8465);
        super.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", true);
        // The title is read before super.onCreate, so the field is already filled while the base
        // class runs.
        title = getIntent().getStringExtra("title");
        super.onCreate(bundle);
        setContentView(R.layout.default_activity);
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the start mark is recorded here, with no matching end mark.
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.DefaultActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
