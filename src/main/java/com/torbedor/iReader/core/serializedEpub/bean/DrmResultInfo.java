package com.torbedor.iReader.core.serializedEpub.bean;

/** A DRM check's answer for a chapter: status 1 or 3 needs VIP; msgType names the message shown. */
public class DrmResultInfo {
    public int bookId;
    public int chapterId;
    public int mStatus;
    public int msgType;
}
