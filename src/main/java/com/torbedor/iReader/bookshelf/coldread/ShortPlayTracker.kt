package com.torbedor.iReader.bookshelf.coldread

import com.torbedor.iReader.adThird.AdStatistics
import org.json.JSONObject

/** Short-play entry events, with the bar and top tab they happened on. */
object ShortPlayTracker {

    fun trackClick(barTab: String?, topTab: String?, event: String) = track(barTab, topTab, event)

    fun trackShow(barTab: String?, topTab: String?, event: String) = track(barTab, topTab, event)

    private fun track(barTab: String?, topTab: String?, event: String) {
        AdStatistics.track(event, JSONObject().put("bar_tab", barTab).put("top_tab", topTab))
    }
}
