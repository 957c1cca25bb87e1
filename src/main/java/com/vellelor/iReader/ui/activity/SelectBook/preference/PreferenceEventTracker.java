/*
 * Reports analytics events for the reading preference page. Each method builds a fresh
 * EventMapData with the same page type and name, sets a result type of open, show or restore, and
 * carries the caller's entry string in an ext map. Open and restore go through Util.clickEvent,
 * show through Util.showEvent.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class PreferenceEventTracker {

    private static final String PAGE_TYPE = "read_prefer";
    private static final String PAGE_NAME = "阅读偏好页面";

    /** 页面打开上报 */
    public static void reportOpen(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = PAGE_TYPE;
        data.page_name = PAGE_NAME;
        data.cli_res_type = "open";
        ArrayMap<String, String> ext = new ArrayMap<>();
        // A new map is made per call, so reports never share ext data.
        ext.put("entry", entry);
        data.ext = ext;
        Util.clickEvent(data);
    }

    /** 曝光上报 */
    public static void reportShow(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = PAGE_TYPE;
        data.page_name = PAGE_NAME;
        data.cli_res_type = "show";
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("entry", entry);
        data.ext = ext;
        Util.showEvent(data);
    }

    /** 恢复上报 */
    public static void reportRestore(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = PAGE_TYPE;
        data.page_name = PAGE_NAME;
        data.cli_res_type = "restore";
        ArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("entry", entry);
        data.ext = ext;
        Util.clickEvent(data);
    }
}
