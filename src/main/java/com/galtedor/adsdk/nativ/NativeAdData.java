package com.galtedor.adsdk.nativ;

import android.content.Context;
import android.view.View;

import com.galtedor.adsdk.base.BaseAdData;
import com.galtedor.adsdk.bean.MotionData;
import com.galtedor.adsdk.bean.ShakeInfo;
import com.galtedor.adsdk.download.DownloadTaskManager;
import com.galtedor.okdownload.StatusUtil;

/** A native (feed) ad; a shake on its shake view counts as a click. */
public class NativeAdData extends BaseAdData {
    protected int adExtType;
    protected ShakeInfo shakeInfo;
    protected String clickReportUrl;
    protected String reportId;

    public NativeAdData(Context context) {
        super(context);
    }

    public int getAdExtType() {
        return adExtType;
    }

    public boolean isShakeInterfaceEffect() {
        return shakeInfo != null;
    }

    public ShakeInfo getShakeInfo() {
        return shakeInfo;
    }

    public boolean isDownloading() {
        return downloadUrl != null && DownloadTaskManager.getInstance().getTaskStatus(downloadUrl) == StatusUtil.Status.RUNNING;
    }

    /** Reports the shake as a click, with the shake's axes as the motion. */
    public void onShaked(View view, float x, float y, float z) {
        innerReportClick(view.getWidth(), view.getHeight(), new MotionData(x, y, z), clickReportUrl, reportId);
    }
}
