package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.AdVideoManager;

/** The daily listening gift: its state from the server, its duration from the tactic. */
public class DailyGiftManager {

    private int state;
    private boolean flag;

    /** The daily gift in milliseconds (the tactic gives minutes), 0 without a tactic. */
    public long getDuration() {
        Bundle tactic = AdVideoManager.getBundle();
        return tactic == null ? 0L : tactic.getInt("param_tts_video_single_day_gift_time", 0) * 60000L;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isEnabled() {
        return state == 1;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlagSet() {
        return flag;
    }
}
