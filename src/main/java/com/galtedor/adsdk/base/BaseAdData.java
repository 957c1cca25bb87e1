/*
 * Holds one ad's display, app and link fields, which are protected and not set here, and returns
 * them through plain getters. Its one behaviour, innerReportClick, builds a click-report URL from
 * the view size and optional touch points and sends it on the shared work executor, so the calling
 * thread never waits on the network.
 */
package com.galtedor.adsdk.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galtedor.adsdk.bean.MotionData;
import com.galtedor.adsdk.comm.Logger;
import com.galtedor.adsdk.comm.StreamUtil;
import com.galtedor.adsdk.comm.executor.AppExecutors;

/** One ad as the server sent it: what it shows, the app it offers, and its click report. */
public class BaseAdData {
    /**
     * The application context, never the Context passed in, so holding an ad keeps no Activity
     * alive.
     */
    protected Context mContext;
    public int tacking_type;
    protected int identity;
    protected String title, desc, iconUrl, imgUrl, videoCoverUrl, downloadUrl, landPageUrl;
    protected boolean video;
    protected String appName, packageName, appVersion, publisher, privacyUrl, permission, permissionUrl, appInfo, appInfoUrl;

    public BaseAdData(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Reports a click to reportUrl with the screen size and the touch points, on the work pool. */
    protected void innerReportClick(int width, int height, MotionData motion, String reportUrl, String reportId) {
        // An empty or null report URL means the ad has no click report, so nothing is queued.
        if (TextUtils.isEmpty(reportUrl)) {
            return;
        }
        // Query order is id, w, h, then the four touch values; Uri.Builder percent-encodes each
        // value, so a report id holding spaces or ampersands stays one parameter.
        Uri.Builder b = Uri.parse(ApiConfig.onServer(reportUrl)).buildUpon()
                .appendQueryParameter("id", reportId)
                .appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height));
        // Without touch data the report carries only id, w and h; dx, dy, ux and uy are added all
        // together or not at all.
        if (motion != null) {
            b.appendQueryParameter("dx", String.valueOf(motion.downX)).appendQueryParameter("dy", String.valueOf(motion.downY))
                    .appendQueryParameter("ux", String.valueOf(motion.upX)).appendQueryParameter("uy", String.valueOf(motion.upY));
        }
        // Built on the calling thread into one final string, so the worker only needs the finished
        // URL.
        final String url = b.build().toString();
        AppExecutors.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Opening the stream sends the request; it is closed at once and its body is
                    // not read here.
                    StreamUtil.closeQuietly(StreamUtil.openStream(url));
                } catch (Exception e) {
                    // A failed report is logged and dropped; there is no retry.
                    Logger.warn("MhReport", "click report failed " + e);
                }
            }
        });
    }

    public int getIdentity() {
        return identity;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public boolean isVideo() {
        return video;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getLandPageUrl() {
        return landPageUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackage() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getPermission() {
        return permission;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppInfoUrl() {
        return appInfoUrl;
    }
}
