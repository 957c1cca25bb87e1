package com.torbedor.net;

public interface HttpEventListener {

    /** what: 0 = failed (message: the reason), 5 = answered (message: the body as a String). */
    void onHttpEvent(HttpEvent event, int what, Object message);
}
