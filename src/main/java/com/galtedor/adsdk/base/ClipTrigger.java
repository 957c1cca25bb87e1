package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.extra.ClipConstants;
import com.galtedor.adsdk.extra.ClipHelper;

/**
 * Clips at most once per instance. Whichever enabled event runs first does the clip; later ones
 * only log. The caller sets the flags.
 */
public class ClipTrigger {

    public static final String TAG = GaltedorSDK.TAG + "eclip";
    public boolean exposureEnabled;
    public boolean clipped;
    public boolean clickEnabled;
    public boolean requestEnabled;

    public void onClick(Context context) {
        try {
            if (clickEnabled) {
                Logger.debug(TAG, "click open");
                if (clipped) {
                    Logger.warn(TAG, "click has exe not need");
                } else {
                    Logger.debug(TAG, "click clipping");
                    // If clip throws, clipped is never set, so the next enabled event tries again.
                    ClipHelper.clip(context, ClipConstants.DEFAULT_CLIP);
                }
                // Set even when already clipped. A disabled event leaves it as it is.
                clipped = true;
            }
        } catch (Exception ignored) {

        }
    }

    public void onExposure(Context context) {
        try {
            if (exposureEnabled) {
                Logger.debug(TAG, "exposure open");
                if (clipped) {
                    Logger.warn(TAG, "exposure has exe not need");
                } else {
                    Logger.debug(TAG, "exposure clipping");
                    ClipHelper.clip(context, ClipConstants.DEFAULT_CLIP);
                }
                clipped = true;
            }
        } catch (Exception ignored) {

        }
    }

    public void onRequest(Context context) {
        try {
            if (requestEnabled) {
                Logger.debug(TAG, "request open");
                if (clipped) {
                    Logger.warn(TAG, "request has exe not need");

                } else {
                    Logger.debug(TAG, "request clipping");
                    ClipHelper.clip(context, ClipConstants.DEFAULT_CLIP);

                }
                clipped = true;
            }
        } catch (Exception ignored) {

        }
    }

}
