/* Stand-in for the Tanx ad SDK's video settings (com.alimm.tanx.core.ad.ad.reward.model.VideoParam). */
package com.alimm.tanx.core.ad.ad.reward.model;

public class VideoParam {
    public final boolean mute;

    public VideoParam(boolean mute) {
        this.mute = mute;
    }
}
