package com.galtedor.adsdk.bean;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.comm.Logger;

import java.util.List;

/**
 * Switches are ints, and only the value 1 enables one, so 0, 2 or a negative value all mean
 * disabled. The lists are stored as the references passed in.
 */
public class AdConfig {
    public static final String logTag = GaltedorSDK.TAG + "mhgcfg";
    private int autoCloseEnabled;//自动关闭
    private int downloadEnabled;//下载
    private int clipEnabled;
    private int deepLinkEnabled;//deepLink
    private List<String> trackUrls;
    private int closeEnabled;
    private int fullScreenEnabled;
    private int installEnabled; //安装

    private int deviceInfoEnabled;
    private String baseUrl;
    private String configUrl;
    private List<String> permissionList;
    private int initPermissionMode;
    private List<String> whitelist;
    private List<String> blacklist;
    private int sdkEnabled;
    private int reportEnabled;


    public AdConfig(int sdkEnabled, int clipEnabled, int deepLinkEnabled,
                    int downloadEnabled, int closeEnabled,
                    int fullScreenEnabled, int installEnabled, int autoCloseEnabled,
                    int deviceInfoEnabled,
                    int initPermissionMode,
                    List<String> trackUrls,
                    List<String> permissionList,
                    String baseUrl, String configUrl, List<String> whitelist, List<String> blacklist, int reportEnabled) {
        this.sdkEnabled = sdkEnabled;
        this.downloadEnabled = downloadEnabled;
        this.clipEnabled = clipEnabled;
        this.deepLinkEnabled = deepLinkEnabled;
        this.closeEnabled = closeEnabled;
        this.fullScreenEnabled = fullScreenEnabled;
        this.installEnabled = installEnabled;
        this.autoCloseEnabled = autoCloseEnabled;
        this.deviceInfoEnabled = deviceInfoEnabled;

        this.initPermissionMode = initPermissionMode;
        this.trackUrls = trackUrls;
        this.permissionList = permissionList;

        this.baseUrl = baseUrl;
        this.configUrl = configUrl;
        this.whitelist = whitelist;
        this.blacklist = blacklist;
        this.reportEnabled = reportEnabled;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    /**
     * A null or empty permission list denies every permission rather than allowing all.
     */
    public boolean hasPermission(String permission) {
        try {
            if (permissionList != null && !permissionList.isEmpty()) {
                return permissionList.contains(permission);
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public List<String> getTrackUrls() {
        return trackUrls;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public boolean isSdkEnabled() {
        return sdkEnabled == 1;
    }


    public boolean isReportEnabled() {
        return reportEnabled == 1;
    }

    /**
     * Only modes 0 and 3 allow permission requests at init. Every other mode blocks them.
     */
    public boolean isPermissionInitAllowed() {
        Logger.info(logTag, "ext_sdk_init_permissions:"+initPermissionMode);
        return initPermissionMode == 0 || initPermissionMode == 3;
    }

    public boolean isDeepLinkEnabled() {
        return deepLinkEnabled == 1;
    }


    public boolean isDeviceInfoEnabled() {
        return deviceInfoEnabled == 1;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled == 1;
    }

    public boolean isClipEnabled() {
        return clipEnabled == 1;
    }

    public boolean isAutoCloseEnabled() {
        return autoCloseEnabled == 1;
    }

    /**
     * Always false, whatever the config holds.
     */
    public boolean isLegacyMode() {
        return false;
    }

    public boolean isFullScreenEnabled(){
        return fullScreenEnabled == 1;
    }

    public boolean isInstallEnabled() {
        return installEnabled == 1;
    }
}
