package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/**
 * One share to one place. Status codes to the listener: 0 shared, 2 failed, 5 file too large,
 * 6 the target app cannot take it.
 */
public abstract class ShareHandler {

    public interface OnShareStatusListener {
        void onShareStatus(MessageReq req, int status, String msg);
    }

    protected final Context mContext;
    protected final MessageReq mMessageReq;
    protected OnShareStatusListener mListener;

    public ShareHandler(Context context, MessageReq req) {
        mContext = context;
        mMessageReq = req;
    }

    public abstract void authorize();

    public abstract boolean isAuthorized();

    public abstract void share();

    protected void notifyStatus(int status, String msg) {
        if (mListener != null) {
            mListener.onShareStatus(mMessageReq, status, msg);
        }
        Share.getInstance().recycle();
    }

    protected void onShareSuccess() {
        notifyStatus(0, "");
    }

    /** There is no share editor in this app: the share goes out as given. */
    protected void showEdit() {
        share();
    }

    /** Timeline shares need nothing more before sending here. */
    protected void prepareFriendShare() {
    }
}
