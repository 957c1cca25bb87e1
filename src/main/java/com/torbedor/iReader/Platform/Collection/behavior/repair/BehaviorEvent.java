package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

/** A behaviour event under its code, sent as JSON. */
public abstract class BehaviorEvent {

    private final String eventCode;

    public BehaviorEvent(String eventCode) {
        this.eventCode = eventCode;
    }

    public String getEventCode() {
        return eventCode;
    }

    public abstract String toJsonString();

    abstract JSONObject buildEventJson();
}
