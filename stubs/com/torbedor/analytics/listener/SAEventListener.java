/* Stand-in for the analytics SDK's event listener (see SensorsDataAPI). */
package com.torbedor.analytics.listener;

import org.json.JSONObject;

public interface SAEventListener {
    void trackEvent(JSONObject jsonObject);

    void identify();

    void login();

    void logout();

    void resetAnonymousId();
}
