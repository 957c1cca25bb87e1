package com.torbedor.iReader.read.task;

/** The new-user gift dialog closed after its coins flew to the welfare tab. */
public interface NewUsrGiftCallback {
    void onFlyEnd(NewUsrGiftData data);
}
