package com.galtedor.adsdk.base;

import com.galtedor.adsdk.comm.Logger;

import java.io.Serializable;

/**
 * Copy of a BaseAdData for the download flow. Fields are copied once in the constructor and never
 * refreshed.
 */
public class AdDownloadInfo implements Serializable {

    public int identity;
    public String downloadUrl;
    public String title;
    public String iconUrl;
    public String desc;
    public String coverUrl;//图片或者视频封面
    public String taskId;
    public int trackingType;
    public String landPageUrl = "";
    public String privacyUrl;
    public String permission;
    public String permissionUrl;
    public String publisher;
    public String appVersion;
    public String appInfo;
    public String appInfoUrl;
    public String appName;
    public String packageName;

    public AdDownloadInfo(BaseAdData ad) {
        identity = ad.getIdentity();
        trackingType = ad.tacking_type;
        appName = ad.getAppName();
        packageName = ad.getPackage();

        Logger.info("MhDownload", "packageName= " + packageName);

        privacyUrl = ad.getPrivacyUrl();
        permission = ad.getPermission();
        permissionUrl = ad.getPermissionUrl();
        publisher = ad.getPublisher();
        appVersion = ad.getAppVersion();
        appInfo = ad.getAppInfo();
        appInfoUrl = ad.getAppInfoUrl();

        this.title = ad.getTitle();
        this.desc = ad.getDesc();
        this.downloadUrl = ad.getDownloadUrl();
        this.landPageUrl = ad.getLandPageUrl();
        this.iconUrl = ad.getIconUrl();
        // Video ads take the video cover; others take the image URL.
        this.coverUrl = ad.isVideo() ?
                ad.getVideoCoverUrl() : ad.getImgUrl();
    }


    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isTrackingEnabled() {
        // Only type 1 counts as enabled.
        return trackingType == 1;
    }


    /**
     * taskId is read here, so call setTaskId first or the config gets null. This object is
     * attached as the status info.
     */
    public DownloadInfo2 toDownloadConfig() {
        return new DownloadInfo2.Builder().
                setDownloadLink(downloadUrl).
                setTitle(appName).
                setFileName(taskId).
                setIconUrl(iconUrl).
                setPkgName(packageName).
                setStatusInfo(this).build();
    }


}
