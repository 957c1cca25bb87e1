/*
 * Sends a "book_open" behaviour event with the book's id and name through BEvent.event.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

/** Behaviour events about books. */
public class BookBehavior {

    public static void onOpen(String bookId, String bookName) {
        Map<String, String> params = new HashMap<>();
        params.put("book_id", bookId);
        params.put("book_name", bookName);
        BEvent.event("book_open", params);
    }
}
