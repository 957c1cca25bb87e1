/* Stand-in for the analytics SDK's page-view interface (see SensorsDataAPI). */
package com.torbedor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties() throws JSONException;
}
