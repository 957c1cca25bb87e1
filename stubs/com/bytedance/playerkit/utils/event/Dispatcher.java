// Stand-in for the VolcEngine playerkit event dispatcher (closed player, not served): its listener.
package com.bytedance.playerkit.utils.event;

public class Dispatcher {
    public interface EventListener {
        void onEvent(Event event);
    }
}
