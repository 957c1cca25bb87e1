/*
 * Holds the fields of one page or block event, and toMap flattens them into the string map that
 * BEvent sends. The block list and the extra fields are turned into text there.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/** The fields of a page/block event. */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String block_type;
    public String block_name;
    public String cli_res_name;
    /** The blocks an expose event reports. */
    public java.util.List<ExposeBlock> blocks = new java.util.ArrayList<>();
    /** Extra fields, sent as one JSON object. */
    public Map<String, String> ext;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("page_type", page_type);
        map.put("page_name", page_name);
        map.put("page_key", page_key);
        map.put("cli_res_type", cli_res_type);
        map.put("block_type", block_type);
        map.put("block_name", block_name);
        map.put("cli_res_name", cli_res_name);
        // With no blocks the key is left out; otherwise the list's toString joins the blocks, e.g.
        // "[{id:1,name:a,type:b,pos:0}, {id:2,...}]".
        if (!blocks.isEmpty()) {
            map.put("blocks", blocks.toString());
        }
        if (ext != null) {
            // ext goes in as one JSON text under "ext", not as separate keys; a null ext leaves
            // the key out.
            map.put("ext", new org.json.JSONObject(ext).toString());
        }
        return map;
    }
}
