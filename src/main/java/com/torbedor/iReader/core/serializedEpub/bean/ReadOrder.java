package com.torbedor.iReader.core.serializedEpub.bean;

/** The server's order for a locked chapter: how it unlocks (lockInfo) and its fee settings. */
public class ReadOrder {
    public LockInfo lockInfo;
    public FeePreInfo mFeePreInfo;

    /** The chapter's fee settings: whether chapters are bought automatically. */
    public static class FeePreInfo {
        public boolean autoBuy;

        public boolean getAutoBuySwitch() {
            return autoBuy;
        }
    }
}
