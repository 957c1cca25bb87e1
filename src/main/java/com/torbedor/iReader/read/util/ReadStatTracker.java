/*
 * Four entry points share one sender and differ only in event name and in the fields they fill;
 * read_action is sent without a block id.
 */
package com.torbedor.iReader.read.util;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONException;
import org.json.JSONObject;

/** The reader's statistics: actions on a book, with the event's block id where it has one. */
public class ReadStatTracker {

    public static void trackEvent(String blockId, String bookId, String action) {
        send("read_event", blockId, bookId, action, null);
    }

    public static void recordClick(String blockId, String bookId, String action) {
        send("read_click", blockId, bookId, action, null);
    }

    public static void recordAction(String bookId, String action) {
        send("read_action", null, bookId, action, null);
    }

    public static void recordActionWithState(String bookId, String action, String state) {
        send("read_action", null, bookId, action, state);
    }

    /**
     * org.json's put drops a key whose value is null, so recordAction sends only book_id and
     * action.
     */
    private static void send(String event, String blockId, String bookId, String action, String state) {
        JSONObject json = new JSONObject();
        // put throws only for a null name or a non-finite number, and none of these puts has
        // either.
        try {
            json.put("block_id", blockId);
            json.put("book_id", bookId);
            json.put("action", action);
            json.put("state", state);
        } catch (JSONException ignored) {
        }
        MineRely.sensorsTrack(event, json);
    }
}
