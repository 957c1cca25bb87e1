// Stand-in for the VolcEngine playerkit video view (closed player, not served): the player it shows.
package com.bytedance.playerkit.player.playback;

import com.bytedance.playerkit.player.Player;

public interface VideoView {
    Player player();
}
