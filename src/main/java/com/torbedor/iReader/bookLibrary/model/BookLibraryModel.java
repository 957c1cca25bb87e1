/*
 * Fetches the book store home from the server, parses it into section titles and per-section book
 * lists, and keeps them in one shared instance. fetch and fetchThen start the request. The
 * response callback parses it under the instance lock, and the getters hand out copies taken under
 * the same lock.
 */
package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store's home data from the server:
 * {"code":0,"body":{"sections":[{"title":...,"books":[{"id":N,"name":...}]}]}}.
 * Kept for the store tab.
 */
public class BookLibraryModel {

    private static final BookLibraryModel sInstance = new BookLibraryModel();
    private final List<String> mSectionTitles = new ArrayList<>();
    /**
     * Kept parallel to mSectionTitles, so index i of both lists describes the same section.
     */
    private final List<List<Book>> mSectionBooks = new ArrayList<>();

    /** A book of a section: its id and name. */
    public static class Book {
        public final int id;
        public final String name;

        Book(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static BookLibraryModel getInstance() {
        return sInstance;
    }

    public synchronized List<String> getSectionTitles() {
        return new ArrayList<>(mSectionTitles);
    }

    /** The books of the section at that place (as in getSectionTitles). */
    public synchronized List<Book> getSectionBooks(int section) {
        // An index past the last section gives an empty list rather than an error.
        return section < mSectionBooks.size() ? new ArrayList<>(mSectionBooks.get(section)) : new ArrayList<>();
    }

    /** channel: the store channel (null: the default one). */
    public void fetch(String channel) {
        fetchThen(channel, null);
    }

    /** Fetches, then runs after (also when the fetch failed). */
    public void fetchThen(String channel, Runnable after) {
        // For example, channel "girl" requests "/api/bookstore/home?channel=girl" before the
        // account, channel and version parameters are added; a null channel leaves the path ending
        // in "?".
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_BOOKSTORE_HOME + (channel == null ? "" : "channel=" + channel)), (event, data, extras) -> {
            // Only event 5 with string data is parsed; other events skip the parse but still reach
            // after.
            if (event == 5 && data instanceof String) {
                parse((String) data);
            }
            if (after != null) {
                after.run();
            }
        }, null);
    }

    private synchronized void parse(String json) {
        try {
            JSONObject body = new JSONObject(json).optJSONObject("body");
            JSONArray sections = body == null ? null : body.optJSONArray("sections");
            // Without a body or a sections array the old data is kept, since the lists are cleared
            // only after this check.
            if (sections == null) {
                return;
            }
            mSectionTitles.clear();
            mSectionBooks.clear();
            for (int i = 0; i < sections.length(); i++) {
                mSectionTitles.add(sections.optJSONObject(i).optString("title"));
                List<Book> books = new ArrayList<>();
                JSONArray list = sections.optJSONObject(i).optJSONArray("books");
                for (int j = 0; list != null && j < list.length(); j++) {
                    books.add(new Book(list.optJSONObject(j).optInt("id"), list.optJSONObject(j).optString("name")));
                }
                mSectionBooks.add(books);
            }
        } catch (Exception e) {
        }
    }
}
