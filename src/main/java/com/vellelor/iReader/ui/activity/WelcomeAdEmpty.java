/*
 * A launch view that shows only the app's name, centred in 28 sp text, coloured for the night or
 * day theme. As an ad view it loads nothing, answers transactions with null and hands back itself
 * as the view to show.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;

/** The launch screen without an ad: the app's name on a plain page; it has no ad to load. */
public class WelcomeAdEmpty extends FrameLayout implements IAdView {

    private final TextView mTitle;

    public WelcomeAdEmpty(Activity activity, Handler handler) {
        super(activity);
        mTitle = new TextView(activity);
        mTitle.setText(com.dj.sevenRead.R.string.app_name);
        mTitle.setTextSize(28);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Called only after mTitle is assigned, because startNightAnim sets mTitle's text colour.
        startNightAnim();
    }

    @Override
    public boolean loadAd() {
        // False tells the caller that there is no ad to wait for.
        return false;
    }

    @Override
    public Bundle transact(Bundle bundle, Callback callback) {
        return null;
    }

    @Override
    public void startNightAnim() {
        boolean night = PluginRely.getEnableNight();
        // At night the page is dark grey (30, 30, 30) with light grey text; by day it is white
        // with dark grey (51, 51, 51) text.
        setBackgroundColor(night ? Color.rgb(30, 30, 30) : Color.WHITE);
        mTitle.setTextColor(night ? Color.LTGRAY : Color.rgb(51, 51, 51));
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public android.view.View getAdView(Bundle extra) {
        return this;
    }
}
