package com.torbedor.iReader.ui.fetcher;

/** A pendant's content id and the page a tap opens. */
public class PendantJumpInfo {
    private final String contentId;
    private final String jumpUrl;

    public PendantJumpInfo(String contentId, String jumpUrl) {
        this.contentId = contentId;
        this.jumpUrl = jumpUrl;
    }

    public String getContentId() {
        return contentId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
