/*
 * Keeps push state in SP through one SPHelper taken at construction. init and register only store
 * a flag and a channel id. Per-type values live under a prefix plus the type, such as
 * "push_unread_" + type, and read back as 0 until written.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Push messages: registration with the vendor push service (none can be had here, so the
 * registration is only recorded) and the unread counts and tip times per message type.
 */
public class PushManager {

    private static final PushManager sInstance = new PushManager();
    private final SPHelper sp = SPHelper.getInstance();

    public static PushManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        sp.setBoolean("push_inited", true);
    }

    public void register(Context context) {
        // Records an empty channel id.
        register(context, "");
    }

    public void register(Context context, String channelId) {
        sp.setString("push_registered_channel", channelId);
    }

    public int getUnreadCount(String type) {
        return sp.getInt("push_unread_" + type, 0);
    }

    /**
     * Writes the same key that getUnreadCount("community") reads.
     */
    public void setCommunityCount(int count) {
        sp.setInt("push_unread_community", count);
    }

    public long getLatestMessageTime(String type) {
        return sp.getLong("push_latest_time_" + type, 0L);
    }

    public long getLastTipTime(String type) {
        return sp.getLong("push_last_tip_" + type, 0L);
    }

    public void setLastTipTime(long time, String type) {
        sp.setLong("push_last_tip_" + type, time);
    }

    public long getShownMessageTime(String type) {
        return sp.getLong("push_shown_time_" + type, 0L);
    }

    public void setShownMessageTime(long time, String type) {
        sp.setLong("push_shown_time_" + type, time);
    }

    /** Least time between two tips (ms). */
    public long getTipInterval() {
        // Defaults to 24 * 3600 * 1000 = 86,400,000 ms, one day, until a value is stored.
        return sp.getLong("push_tip_interval", 24 * 3600 * 1000L);
    }

    public boolean hasRedPoint() {
        // Only a count above 0 shows the dot; 0 or a negative count hides it.
        return sp.getInt("push_mine_red_count", 0) > 0;
    }

    public void setMineRedCount(int count) {
        sp.setInt("push_mine_red_count", count);
    }
}
