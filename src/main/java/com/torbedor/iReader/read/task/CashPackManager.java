package com.torbedor.iReader.read.task;

import org.json.JSONObject;

/** The cash pack offered in the reader, as the last task config gave it. */
public class CashPackManager {
    private static final CashPackManager sInstance = new CashPackManager();
    private JSONObject cashPackInfo;

    public static CashPackManager getInstance() {
        return sInstance;
    }

    public void reset() {
        cashPackInfo = null;
    }

    public void parseCashPackInfo(JSONObject info) {
        cashPackInfo = info;
    }
}
