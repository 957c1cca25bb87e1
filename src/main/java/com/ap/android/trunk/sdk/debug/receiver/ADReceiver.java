/*
 * Reacts to broadcasts whose data uri uses the modify scheme. onReceive passes any non-null uri to
 * handleUri, which reads the trimmed authority as the host and the path segments. It then either
 * calls clear or remove on APBaseAD.i, or puts a comma-split platform list under the host.
 */
package com.ap.android.trunk.sdk.debug.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Receives debug broadcasts that change the ad platforms supported per ad type.
 */
public class ADReceiver extends BroadcastReceiver {
  public static final String TAG = "ADReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    // Hands the broadcast to PushAutoTrackHelper first, before the uri is examined.
    PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
    LogUtils.i(TAG, "onReceive...");
    Uri uri = intent.getData();
    if (uri != null) {
      handleUri(uri);
    } else {
      LogUtils.i(TAG, "this broadcast has no data delivered, ignore.");
    }
  }

  /**
   * Handles uris of the form:
   * modify://clear, modify://clear/all or modify://clear/adType to drop settings,
   * modify://adType/platform1,platform2 to set the platforms of an ad type.
   */
  private void handleUri(Uri uri) {
    LogUtils.i(TAG, "delivered uri is :" + uri);
    String scheme = uri.getScheme();
    List<String> adTypes = uri.getPathSegments();
    String authority = uri.getAuthority();
    // The authority is trimmed, so " clear " still matches; a null authority stays null.
    String host = authority == null ? null : authority.trim();

    LogUtils.i(TAG, String.format("scheme: %s, pathSegments: %s, authority: %s", scheme, adTypes, host));
    // A scheme other than modify, or an empty host, ends handling after the log line and changes
    // nothing.
    if (!("modify".equals(scheme) && host != null && !host.equals(""))) return;

    if (host.equals("clear")) {
      if (adTypes == null || adTypes.size() == 0 || (adTypes.size() == 1 && adTypes.get(0).equals("all"))) {
        LogUtils.i(TAG, "clear all debug supported ad platform settings.");
        APBaseAD.i.clear();
      }
      if (adTypes.size() == 1 && !adTypes.get(0).equals("all")) {
        LogUtils.i(TAG, String.format("remove adType: %s's debug supported ad platform setting.", adTypes.get(0)));
        APBaseAD.i.remove(adTypes.get(0));
      }
    } else {
      if (adTypes == null || adTypes.size() == 0) {
        return;
      }

      List<String> platforms = Arrays.asList(adTypes.get(0).split(","));
      LogUtils.i(TAG, String.format("set adType: %s's support ad platforms: %s", host, platforms));
      APBaseAD.i.put(host, platforms);
      LogUtils.i(TAG, "debug settings now: " + APBaseAD.i);
    }
  }
}
