package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.util.ArrayList;

/**
 * Free listening time, in milliseconds and kept in SP: the total the user may still listen, and
 * the part of it left from the one-time (first) grant. state: 0 unlocked by a privilege, 1 has
 * time left (-1 not yet known); valid: the kept total is current (cleared when a reward came in
 * elsewhere).
 */
public class ListenTimeManager {

    private static final String KEY_REMAIN = "sp_key_give_tts_duration_reamain";
    private static final String KEY_TOTAL = "sp_key_tts_listen_time_total";

    private int state = -1;
    private boolean valid;
    private ArrayList<String> tactics;

    public long getRemain() {
        return SPHelperTemp.getInstance().getLong(KEY_REMAIN, 0L);
    }

    public long getValue() {
        return SPHelperTemp.getInstance().getLong(KEY_TOTAL, 0L);
    }

    public boolean hasRemain() {
        return getValue() > 0 || getRemain() > 0;
    }

    /** Listening used up ms: taken from the total and from what is left of the first grant. */
    public void spend(long ms) {
        SPHelperTemp.getInstance().setLong(KEY_TOTAL, Math.max(0L, getValue() - ms));
        SPHelperTemp.getInstance().setLong(KEY_REMAIN, Math.max(0L, getRemain() - ms));
    }

    /** The one-time grant left: added to what is left when add, else replacing it. */
    public void setDuration(boolean add, long duration) {
        SPHelperTemp.getInstance().setLong(KEY_REMAIN, add ? getRemain() + duration : duration);
    }

    /** Sets the total to the given minutes, as the server counts them. */
    public void updateState(int minutes) {
        SPHelperTemp.getInstance().setLong(KEY_TOTAL, minutes * 60000L);
        valid = true;
    }

    /** Adds minutes to the total; the player shows it on its next refresh. */
    public void updateOnUi(boolean animate, int minutes) {
        SPHelperTemp.getInstance().setLong(KEY_TOTAL, getValue() + minutes * 60000L);
    }

    public void resetTime() {
        SPHelperTemp.getInstance().setLong(KEY_TOTAL, 0L);
    }

    public void syncState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setFlag(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public void clearCache() {
        valid = false;
    }

    public void updateTactics(ArrayList<String> tactics) {
        this.tactics = tactics;
    }

    /** Forgets the in-memory state (not the kept times). */
    public void reset() {
        state = -1;
        valid = false;
        tactics = null;
    }
}
