package com.torbedor.net;

/** What an HttpEventListener is told about: the request that sent the event. */
public interface HttpEvent {

    void cancel();
}
