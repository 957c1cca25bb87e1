package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.DB.SPHelper;

/** Whether the prefetch of recommendations may run; an upgrade turns it off until the next config. */
public class FetcherHelper {

    public static void setFetchEnabled(boolean enabled) {
        SPHelper.getInstance().setBoolean("fetcher_enabled", enabled);
    }
}
