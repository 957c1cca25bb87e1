// Stand-in for the ad mediation SDK (com.velrilio.sdk): no ad network is here, so only custom adapters load.
package com.velrilio.sdk.point;

import com.velrilio.sdk.splash.WMSplashAdRequest;
import com.velrilio.sdk.strategy.AdStrategy;

import java.util.HashMap;
import java.util.Map;

/** One tracking point: its category and the fields the controller fills in. */
public class PointEntityWind {
    public final String category;
    public final Map<String, Object> fields = new HashMap<>();

    public PointEntityWind(String category, WMSplashAdRequest request, AdStrategy strategy) {
        this.category = category;
        if (request != null) fields.put("placement_id", request.getPlacementId());
        if (strategy != null) fields.put("channel_placement_id", strategy.getChannelPlacementId());
    }

    public void setLoad_id(String v) { fields.put("load_id", v); }
    public void setLoad_type(String v) { fields.put("load_type", v); }
    public void setExecution_scene(String v) { fields.put("execution_scene", v); }
    public void setIs_out_sdk(String v) { fields.put("is_out_sdk", v); }
    public void setLoad_model(String v) { fields.put("load_model", v); }
    public void setConcurrent_count(String v) { fields.put("concurrent_count", v); }
    public void setOptions(Map<String, String> v) { fields.put("options", v); }
    public void setCurrency_coefficient(String v) { fields.put("currency_coefficient", v); }
    public void setExchange_rate(String v) { fields.put("exchange_rate", v); }
    public void setEcpm(String v) { fields.put("ecpm", v); }
    public void setSub_category(String v) { fields.put("sub_category", v); }
}
