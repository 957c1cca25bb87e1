/*
 * Turns positions into a JSON array with one object per position, using the keys PosInfo.parseJson
 * reads, so a write followed by a read round-trips every field.
 */
package com.kwad.devTools.e;

import com.kwad.devTools.b.PosInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/** Writes positions back in the form PosInfo.parseJson reads. */
public class PosInfoSerializer {
    public static JSONArray toJsonArray(List<PosInfo> list) {
        JSONArray array = new JSONArray();
        // An empty list gives [], and a null list throws.
        for (PosInfo p : list) {
            JSONObject o = new JSONObject();
            JsonUtils.putValue(o, "posId", p.posId);
            JsonUtils.putValue(o, "posTypeName", p.posTypeName);
            JsonUtils.putValue(o, "convType", p.convType);
            JsonUtils.putValue(o, "convTypeName", p.convTypeName);
            JsonUtils.putValue(o, "materialType", p.materialType);
            JsonUtils.putValue(o, "materialTypeName", p.materialTypeName);
            JsonUtils.putValue(o, "creativeId", p.creativeId);
            JsonUtils.putValue(o, "creativeIdText", p.creativeIdText);
            // The JSONArray constructor copies the type list, so later changes to the PosInfo do
            // not reach this JSON.
            JsonUtils.putValue(o, "supportedMaterialTypes", new JSONArray(p.supportedMaterialTypes));
            array.put(o);
        }
        return array;
    }
}
