package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.Util;

/** Video VIP: listening privilege the server grants for days, kept per user as an end time. */
public class VideoVipManager {

    private static final String KEY_END = "sp_key_video_vip_end_";

    /** Starts totalDays days of video VIP from now. */
    public void setDays(int totalDays) {
        SPHelperTemp.getInstance().setLong(KEY_END + MineRely.getFName(), Util.getServerTimeOrPhoneTime() + totalDays * 86400000L);
    }

    public long getRemainMillis() {
        long end = SPHelperTemp.getInstance().getLong(KEY_END + MineRely.getFName(), 0L);
        return Math.max(0L, end - Util.getServerTimeOrPhoneTime());
    }

    public boolean isActive() {
        return getRemainMillis() > 0;
    }
}
