package com.torbedor.iReader.module.idriver.ad;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/** An ad view the ad module hands the host: it loads, takes commands ("transact_command") and follows night mode. */
public interface IAdView {

    /** False when no ad is to be had. */
    boolean loadAd();

    Bundle transact(Bundle bundle, Callback callback);

    void startNightAnim();

    void onDestroy();

    /** The view to place on screen (extra: options, may be null). */
    android.view.View getAdView(Bundle extra);
}
