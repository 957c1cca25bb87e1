/*
 * Serializable value holder describing a downloadable app: its link, icon, title, file name,
 * package name and an AdDownloadInfo status. Fields are fixed at construction. Builder collects
 * them through chained setters, and build passes them to the constructor, leaving any unset field
 * null.
 */
package com.galtedor.adsdk.base;

import java.io.Serializable;

public class DownloadInfo2 implements Serializable {
    private String downloadLink;
    private String iconUrl;
    private String title;
    /**
     * fileName has no getter; only toString exposes it.
     */
    private String fileName;
    private String pkgName;
    /**
     * Serializing this object also serializes statusInfo. The write fails with
     * NotSerializableException if that AdDownloadInfo instance is not serializable.
     */
    private AdDownloadInfo statusInfo;

    /**
     * Parameter order is link, title, icon, file name, package, status. title comes before
     * iconUrl, unlike the field order, so positional calls must follow this order.
     */
    public DownloadInfo2(String downloadLink, String title, String iconUrl, String fileName, String pkgName, AdDownloadInfo statusInfo) {
        this.downloadLink = downloadLink;
        this.title = title;
        this.iconUrl = iconUrl;
        this.fileName = fileName;
        this.pkgName = pkgName;
        this.statusInfo = statusInfo;
    }

    public String getDownloadLink() {
        return this.downloadLink;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public AdDownloadInfo getStatusInfo() {
        return this.statusInfo;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // Omits statusInfo, and labels fields with an m prefix under the name DownloadInfo.
        return "DownloadInfo{mDownloadLink='" + this.downloadLink + '\'' + ", mTitle='" + this.title + "', mIconUrl='" + this.iconUrl + '\'' + ", mFileName='" + this.fileName + '\'' + ", mPkgName='" + this.pkgName + "'}";
    }

    public static class Builder {
        private String downloadLink;
        private String iconUrl;
        private String title;
        private String fileName;
        private String pkgName;
        private AdDownloadInfo statusInfo;

        public Builder() {
        }

        public Builder setDownloadLink(String downloadLink) {
            this.downloadLink = downloadLink;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setPkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public Builder setStatusInfo(AdDownloadInfo statusInfo) {
            this.statusInfo = statusInfo;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several objects.
         */
        public DownloadInfo2 build() {
            return new DownloadInfo2(this.downloadLink, this.title, this.iconUrl, this.fileName, this.pkgName, this.statusInfo);
        }
    }
}
