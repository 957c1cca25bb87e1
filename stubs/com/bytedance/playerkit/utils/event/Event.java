// Stand-in for the VolcEngine playerkit event (closed player, not served): a code and its owner.
package com.bytedance.playerkit.utils.event;

public class Event {
    private final int code;
    private final Object owner;

    public Event(int code, Object owner) {
        this.code = code;
        this.owner = owner;
    }

    public int code() {
        return code;
    }

    public <T> T owner(Class<T> type) {
        return type.cast(owner);
    }
}
