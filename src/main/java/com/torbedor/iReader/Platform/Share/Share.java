/*
 * One shared instance handles each share. It tags the request with its target, picks a handler for
 * that target and holds it until recycle clears it. ShareHandler.notifyStatus calls recycle once a
 * status is reported.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/** Starts a share with the handler for its target and keeps it until the share ends. */
public class Share {

    private static final Share sInstance = new Share();
    private ShareHandler mHandler;

    public static Share getInstance() {
        return sInstance;
    }

    public void onShare(Context context, ShareEnum target, MessageReq req, ShareHandler.OnShareStatusListener listener) {
        req.mEnum = target;
        ShareHandler handler;
        // Both WeChat targets use WeixinShare and both QQ targets use QqShare; the request already
        // carries its target in mEnum.
        switch (target) {
            case WEIXIN:
            case WEIXIN_FRIEND:
                handler = new WeixinShare(context, req);
                break;
            case QQ:
            case QQ_ZONE:
                handler = new QqShare(context, req);
                break;
            case SAVE_IMAGE:
                handler = new SaveImageShare(context, req);
                break;
            default:
                handler = new EmptyShare(context, req);
                break;
        }
        handler.mListener = listener;
        mHandler = handler;
        // The listener is set before either call, so a status reported at once still reaches it.
        if (handler.isAuthorized()) {
            handler.share();
        } else {
            handler.authorize();
        }
    }

    public void recycle() {
        mHandler = null;
    }
}
