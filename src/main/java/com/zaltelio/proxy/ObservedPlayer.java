package com.zaltelio.proxy;

/** A feed video view whose playback VideoPlayerManager arbitrates. */
public interface ObservedPlayer {
    boolean isActive();

    int getPlayState();

    int getShowHeight();

    void startPlay(boolean auto);

    void onVideoPause();

    UBiXVideoPlayer getUBiXVideoPlayer();
}
