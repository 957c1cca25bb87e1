/*
 * Holds one ad position with its chosen conversion type, material type and creative, plus the
 * material types it supports. parseJson fills it from JSON, and PosInfoSerializer writes the same
 * keys back.
 */
package com.kwad.devTools.b;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** An ad position and the debug overrides set on it. */
public class PosInfo {
    public long posId;
    public String posTypeName = "";
    public int convType;
    public String convTypeName = "";
    public int materialType;
    public String materialTypeName = "";
    public long creativeId;
    public String creativeIdText = "";
    public ArrayList<Integer> supportedMaterialTypes = new ArrayList<>();

    public void parseJson(JSONObject json) {
        // A missing key gives 0 for numbers and empty text for strings, so even a bare object
        // parses.
        posId = json.optLong("posId");
        posTypeName = json.optString("posTypeName");
        convType = json.optInt("convType");
        convTypeName = json.optString("convTypeName");
        materialType = json.optInt("materialType");
        materialTypeName = json.optString("materialTypeName");
        creativeId = json.optLong("creativeId");
        creativeIdText = json.optString("creativeIdText");
        JSONArray types = json.optJSONArray("supportedMaterialTypes");
        // Appends rather than replaces, so parsing twice into one object doubles the list. A
        // missing or non-array key adds nothing, and items that cannot be read as numbers are
        // added as 0.
        for (int i = 0; types != null && i < types.length(); i++) supportedMaterialTypes.add(types.optInt(i));
    }
}
