package com.zaltelio.proxy;

/** The player inside an ad video view; playerMode 2 is never auto-started. */
public abstract class UBiXVideoPlayer {
    public int playerMode;

    public abstract void refresh();
}
