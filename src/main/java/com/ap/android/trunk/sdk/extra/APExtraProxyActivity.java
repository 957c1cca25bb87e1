/*
 * Acts as a pass-through activity. onCreate reads a url from the PKG extra and a flag from the CLR
 * extra, starts an ACTION_VIEW intent for that url, and then finishes itself whether or not
 * anything was started. Each extra read and the launch catch their own exceptions, so a failure is
 * only logged and the activity still finishes.
 */
package com.ap.android.trunk.sdk.extra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class APExtraProxyActivity extends Activity {
  public static final String TAG = "APExtraProxyActivity";
  public static final String EXTRA_URL = "PKG";
  public static final String EXTRA_CLEAR_TASK = "CLR";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = null;
    try {
      url = getIntent().getStringExtra(EXTRA_URL);
    } catch (Exception e) {
      LogUtils.w(TAG, "", e);
    }

    // Stays true when the extra is absent or reading it throws.
    boolean shouldClearTop = true;
    try {
      shouldClearTop = getIntent().getBooleanExtra(EXTRA_CLEAR_TASK, true);
    } catch (Exception e) {
      LogUtils.w(TAG, "", e);
    }

    if (url != null) {
      openUri(url, shouldClearTop);
    }

    // Runs even when url is null, so this activity never stays open.
    finish();
  }

  private void openUri(String url, boolean shouldClearTop) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // The two flag sets differ only in EXCLUDE_FROM_RECENTS, which is added when shouldClearTop
      // is true.
      if (shouldClearTop) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      }
      // If no activity handles the url, the thrown exception is caught below and only logged.
      startActivity(intent);
    } catch (Exception e) {
      LogUtils.w(TAG, "", e);
    }
  }

  @Override
  @SensorsDataInstrumented
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    PushAutoTrackHelper.onNewIntent(this, intent);
  }
}
