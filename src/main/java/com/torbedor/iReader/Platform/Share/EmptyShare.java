package com.torbedor.iReader.Platform.Share;

import android.content.Context;

/**
 * No-op handler: always reports authorized, and share does nothing.
 */
public class EmptyShare extends ShareHandler {


    public EmptyShare(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public void authorize() {
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    public void share() {
    }
}
