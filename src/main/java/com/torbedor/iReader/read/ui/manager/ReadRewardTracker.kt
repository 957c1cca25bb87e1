/*
 * Packs a click's book, chapter, position and content into one JSON object and sends it as the
 * click_reward event.
 */
package com.torbedor.iReader.read.ui.manager

import com.torbedor.iReader.plugin.MineRely
import org.json.JSONObject

/** Reports the reader's reward (gift) entrance clicks. */
object ReadRewardTracker {

    fun trackReward(bookId: String?, bookName: String?, chapterId: String?, chapterName: String?, position: String?, content: String?) {
        // A null argument removes its key, so missing values are left out of the event rather than
        // sent as null.
        val json = JSONObject()
        json.put("item_id", bookId)
        json.put("item_name", bookName)
        json.put("chapter_id", chapterId)
        json.put("chapter_name", chapterName)
        json.put("position", position)
        json.put("content", content)
        MineRely.sensorsTrack("click_reward", json)
    }
}
