package com.torbedor.iReader.read.task;

/** A task view that shows the new user's gift; null: none to show. */
public interface NewUserGiftView {
    void onNewUsrGift(NewUsrGiftData data);
}
