/*
 * Lets a listener hear that a video became prepared, started or ended.
 */
package com.galtedor.adsdk.player;

public interface MediaPlayListener {
    void onVideoPrepared();

    void onVideoStart();

    void onVideoEnd();
}
