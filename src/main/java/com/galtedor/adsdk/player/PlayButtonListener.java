/*
 * Receives the play-button tap made after a video has ended.
 */
package com.galtedor.adsdk.player;

public interface PlayButtonListener {
    void onRestart();
}
