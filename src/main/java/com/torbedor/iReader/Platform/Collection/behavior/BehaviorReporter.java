/*
 * Builds flat string maps for two one-off behaviour events and sends them through BEvent.event as
 * "privacy_answer" and "behavior".
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/** Single behaviour reports. */
public class BehaviorReporter {

    public static void reportPrivacyAnswer(boolean accept) {
        Map<String, String> params = new HashMap<>();
        // true becomes "agree" and false becomes "refuse".
        params.put("result", accept ? "agree" : "refuse");
        BEvent.event("privacy_answer", params);
    }

    /**
     * Each argument goes in as given under its own key, with nothing checked or defaulted here.
     */
    public static void report(String action, String bookId, String bookName, String pos, String content, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("book_id", bookId);
        params.put("book_name", bookName);
        params.put("position", pos);
        params.put("content", content);
        params.put("page", page);
        BEvent.event("behavior", params);
    }
}
