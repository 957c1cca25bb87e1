/*
 * Extends BaseAdData with the report URL and id a video ad needs for click reporting, plus a
 * listener for playback and ad events. reportClick passes the current screen size, the motion data
 * and these two fields to the inherited innerReportClick. reportUrl and reportId therefore need to
 * be set before a click is reported.
 */
package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.bean.MotionData;
import com.galtedor.adsdk.comm.CacheKeyUtil;

public class BaseVideoAdData extends BaseAdData {
    public static final String logTag = GaltedorSDK.TAG + "BaseAdVideoData";
    public String reportUrl;
    public String reportId;
    private VideoAdListener listener;
    /**
     * Public flag that starts false; no method in this class changes it.
     */
    public boolean playbackFinished = false;

    public BaseVideoAdData(Context context) {
        super(context);
    }

    public VideoAdListener getListener() {
        return listener;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void reportClick(MotionData trackUpData) {
        innerReportClick(CacheKeyUtil.getScreenWidth(mContext), CacheKeyUtil.getScreenHeight(mContext), trackUpData, reportUrl, reportId);
    }

    /**
     * Callbacks that a listener implements for show, click, close, video lifecycle, reward and
     * failure events.
     */
    public interface VideoAdListener {
        void onAdShow();

        void onAdClick(MotionData motionData);

        void onAdClose();

        void onVideoPause();

        void onVideoResume();

        void onVideoComplete();

        void onVideoError();

        void onAdExpose();

        void onAdLoadFail();

        void onReward();

        void onVideoStart();
    }
}
