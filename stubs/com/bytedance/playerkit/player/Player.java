// Stand-in for the VolcEngine playerkit player (closed player, not served): its state queries.
package com.bytedance.playerkit.player;

public interface Player {
    boolean isInPlaybackState();

    boolean isStartWhenPrepared();

    boolean isBuffering();

    boolean isPreparing();
}
