package com.kwad.devTools.b;

import org.json.JSONObject;

import java.io.Serializable;

/** A conversion or material type a position can be forced to. */
public class PosTypeOption implements Serializable {
    public int type;
    public String name;
    public boolean selected;

    public void parseJson(JSONObject json) {
        type = json.optInt("type");
        name = json.optString("name");
    }
}
