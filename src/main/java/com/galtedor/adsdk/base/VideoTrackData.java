/*
 * Holds a track index and a mutable list of tracking URLs for a video ad; the list starts empty.
 * The constructor keeps the application context rather than the one passed in, so this object
 * holds no reference to a shorter-lived context.
 */
package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;

import java.util.ArrayList;
import java.util.List;

public class VideoTrackData {
    public int trackIndex;
    public static final String logTag = GaltedorSDK.TAG + "BaseAdVideoTrackData";
    public List<String> trackUrls = new ArrayList<>();
    private Context appContext;

    public VideoTrackData(Context context) {
        appContext = context.getApplicationContext();
    }
}
