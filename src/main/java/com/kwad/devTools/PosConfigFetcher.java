/*
 * Looks up the stored debug settings for one ad position and turns them into a small JSON
 * parameter string. The stored config is a JSON array of position records: getPosInfos parses it
 * into a list, and getConfigParamByPosId scans that list for the requested id.
 */
package com.kwad.devTools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.kwad.devTools.b.PosInfo;
import com.kwad.devTools.e.ConfigStore;
import com.kwad.devTools.e.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PosConfigFetcher {
    /**
     * Elements that are not JSON objects are skipped. A string that is empty or not a JSON array
     * gives an empty list rather than an exception.
     */
    private List<PosInfo> getPosInfos(String str) {
        ArrayList arrayList = new ArrayList();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray init = new JSONArray(str);
                if (init.length() > 0) {
                    for (int i = 0; i < init.length(); i++) {
                        JSONObject optJSONObject = init.optJSONObject(i);
                        if (optJSONObject != null) {
                            PosInfo posInfo = new PosInfo();
                            posInfo.parseJson(optJSONObject);
                            arrayList.add(posInfo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
        return arrayList;
    }

    /**
     * Returns the debug parameters configured for the given ad position as a JSON string,
     * or an empty string when nothing is configured.
     */
    @Keep
    public String getConfigParamByPosId(long j, Context context) {
        List<PosInfo> posInfos;
        String a = ConfigStore.getPosConfig(context);
        if (!TextUtils.isEmpty(a) && (posInfos = getPosInfos(a)) != null && posInfos.size() != 0) {
            for (PosInfo posInfo : posInfos) {
                // The first record for this id with a non-zero type wins, and types take
                // precedence over creativeId. For example, convType 0, materialType 3 and
                // creativeId 9 give {"convType":0,"materialType":3}. A record with all three at
                // zero is passed over, so a later record with the same id can still match.
                if (posInfo.posId == j && (posInfo.convType != 0 || posInfo.materialType != 0)) {
                    JSONObject jSONObject = new JSONObject();
                    JsonUtils.putValue(jSONObject, "convType", posInfo.convType);
                    JsonUtils.putValue(jSONObject, "materialType", posInfo.materialType);
                    return jSONObject.toString();
                } else if (posInfo.posId == j && posInfo.creativeId != 0) {
                    JSONObject jSONObject2 = new JSONObject();
                    JsonUtils.putValue(jSONObject2, "creativeId", posInfo.creativeId);
                    return jSONObject2.toString();
                }
            }
        }
        return "";
    }
}
