// Stand-in for the VolcEngine playerkit ratio layout (closed player, not served): a plain frame.
package com.bytedance.playerkit.player.playback.widgets;

import android.content.Context;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {
    public RatioFrameLayout(Context context) {
        super(context);
    }
}
